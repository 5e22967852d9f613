/*
 * Lets the logged-in user edit their profile on an editable copy of that user, then sends the copy
 * to the server. A background task builds one list row per label from the copy, and the result is
 * bound to a ListView that has an avatar header and a save footer. Row clicks open dialogs that
 * write their results back into both the copy and the matching adapter row. Saving sends an edit
 * request, with the new avatar as base64 if one was chosen, and onFinish routes each response by
 * its HttpType. The list of parent-hope options is fetched in parallel, and its load state is kept
 * so the hope dialog can show it or retry. initData and initListener rely on fields set in
 * initBase and initUI: the label array, the application, the adapter and the list view.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.UserCenterListViewAdapter;
import com.zenvaria.app.readingpen.booyue.adapter.UserCenterListViewAdapter.OnSexChangeListener;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.EditUserEntity;
import com.zenvaria.app.readingpen.booyue.bean.ParentHopeContent;
import com.zenvaria.app.readingpen.booyue.bean.ParentHopeResponse;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.UsercenterItem;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.util.BitmapUtil;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;
import com.zenvaria.app.readingpen.booyue.util.SelectPicUtil;
import com.zenvaria.app.readingpen.booyue.util.SelectPicUtil.LoadCallback;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.IDialog;
import com.zenvaria.app.readingpen.booyue.view.InputDialog;
import com.zenvaria.app.readingpen.booyue.view.ShowCityDialog;
import com.zenvaria.app.readingpen.booyue.view.ShowCityDialog.MyCityListener;
import com.zenvaria.app.readingpen.booyue.view.ShowParentHopeDialog;
import com.zenvaria.app.readingpen.booyue.view.ShowParentHopeDialog.LoadStatus;
import com.zenvaria.app.readingpen.booyue.view.ShowTimeDialog;
import com.zenvaria.app.readingpen.booyue.view.TitleView1;
import com.zenvaria.app.readingpen.booyue.widget.SelectPicPopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 个人中心Activity，用于编辑 用户昵称，性别，地址，期望信息。右上角密码按钮跳转到修改密码界面
 */
public class UserCenterActivity extends BaseActivity implements OnClickListener, HttpCallback, OnItemClickListener,
	IDialog.OnClickListener{

    /**
     * Options offered by the parent-hope dialog. It starts empty and is replaced only when a
     * hope-list response parses; a failed load keeps whatever list was there before.
     */
    private List<String> parentHopes = new ArrayList<String>();

    private PreferenceUtil preference;

    private View headerView;
    private ListView lv;
    private ImageView userIv;
    private WrapImageLoader imageloader;

    private View footerView;
    private View finishBtn;
    private UserCenterListViewAdapter adapter;
    private MyApplication app;

    /**
     * The working copy that every dialog edits, and the baseline it is compared against. Both
     * fields are null until getEditableUser runs inside LoadAsynTask.
     */
    private User user;
    private User preUser;

    /**
     * Row labels in display order. LoadAsynTask indexes its colour, editable and info arrays by
     * the same position.
     */
    private String[] itemsStr;
    private static final int REQUEST_SELECT_PIC = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    /**
     * Non-null once a new avatar has been picked or photographed. A non-null value makes a save
     * upload the image even when no other field changed.
     */
    private Bitmap imageBitmap;
    /**
     * Kept so onActivityResult can close the picker popup after the gallery or camera returns.
     */
    private SelectPicPopup popup;
    
    /**
     * Set only while a hope dialog is open and cleared when it is dismissed. A hope response that
     * arrives later then updates only the stored list and state, not a closed dialog.
     */
    private ShowParentHopeDialog parentHopeDialog;

    /**
     * Part of HttpCallback but not used here. All request outcomes are handled in onFinish.
     */
    @Override
    public void onStart(String threadName) {

    }

    @Override
    public void onCancel(String threadName) {

    }


    /**
     * Called from the save button. A chosen avatar always triggers a request, so the equals check
     * is skipped on that path.
     */
    private void updateUserInfo() {
        if (imageBitmap != null) {
           
            imageloader.clearCache(); // 清理图片缓存
            showProgressDialog(getString(R.string.modifying_userinfo));
            
            // The base64 conversion reports back through a callback, so the edit request is sent
            // from convertFinish rather than straight after this call.
            SelectPicUtil.bitmapToBase64(this, imageBitmap, new LoadCallback() {
                @Override
                public void convertFinish(String base64) {
                    eidtUserInfo(user, base64);
                }
            });
            
        } else {
            // user is a clone of preUser (see getEditableUser), so this compares the edited copy with
            // the stored copy. Only a real change triggers a request.
            if (!user.equals(preUser)) {
                showProgressDialog(getString(R.string.modifying_userinfo));
                eidtUserInfo(user, null);
            } else {
                showToast(R.string.info_not_change);
            }
        }
    }

    /**
     * Adds the request to the inherited request list. When the network check fails, no onFinish
     * will follow, so the progress dialog opened by the caller is closed here.
     */
    private void eidtUserInfo(User user, String image) {
        if (checkNetwork(true)) {
            HttpRequest request = HttpFactory.editBabyInfos(this, this, user, image);
            requests.add(request);
        } else {
            dismissProgressDialog();
        }

    }

    
    /**
     * Updates the address only when both parts are non-null. Position 5 is the address row in
     * LoadAsynTask's order; for example, province A and city B show as "A B".
     */
    private MyCityListener myCityListener =new MyCityListener() {
        @Override
        public void refreshActivity(String province,String city) {
            if(province!=null&&city!=null){
                user.setProvince(province);
                user.setCity(city);
                UsercenterItem item = adapter.getItem(5);
                item.setRightText(province + " " + city);
                adapter.notifyDataSetChanged();
            }
        }
    };
    

    private void showCityDialog(String proviencs,String city) {
        ShowCityDialog cityDialog = new ShowCityDialog(UserCenterActivity.this,myCityListener, proviencs,city);
        cityDialog.show();
    }

    private InputDialog buildeInputDialog(String inputText, String title, int negativeBtnVisibility,
            IDialog.OnClickListener listener) {
        InputDialog inputDialog = new InputDialog(UserCenterActivity.this,listener);
        inputDialog.setInputText(inputText);
        inputDialog.setTitle(title);
        inputDialog.setNegativeButton(null, negativeBtnVisibility);
        return inputDialog;
    }

    /**
     * Calendar.MONTH counts from zero, so one is added before the month is passed to the dialog;
     * March is read as 2 and passed as 3. The "birthday" tag sends the dialog's result to the
     * birthday branch of onClick(IDialog).
     */
    private void showTimeDialog(String birthday) {
        Calendar calendar = Calendar.getInstance();
        Date date = StringUtil.formatDateStringToDate2(birthday);
        calendar.setTime(date);
        ShowTimeDialog selectDialog = new ShowTimeDialog(UserCenterActivity.this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), this);
        selectDialog.setTag("birthday");
        selectDialog.show();
    }
    
    
    /**
     * Starts as Failed, so a click on the hope row before any load has begun takes the retry path.
     * initData switches it to Loading when the network check passes.
     */
    private ShowParentHopeDialog.LoadStatus loadStatus = LoadStatus.Failed;
    
    /**
     * Builds a new dialog on each call. The clicked row is attached as the extra so the confirm
     * handler can update that row's text.
     */
    private void showParentHopeDialog(UsercenterItem item, List<String> hopes, LoadStatus status){

        parentHopeDialog = new ShowParentHopeDialog(UserCenterActivity.this, this);
        parentHopeDialog.setExtra(item);
        parentHopeDialog.setTag("parent_hope");
        parentHopeDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                parentHopeDialog = null;
            }
        });
        parentHopeDialog.setHopes(hopes, status);
        parentHopeDialog.show();
    }

    /**
     * The network check is done quietly here because this also runs when the screen opens.
     * Offline, the state becomes Failed so a later row click retries.
     */
    private void getParentHopes() {
        if (checkNetwork(false)) {
            loadStatus = LoadStatus.Loading;
            HttpRequest request = HttpFactory.getAllParentHopes(this, this);
            requests.add(request);
        } else {
            loadStatus = LoadStatus.Failed;
        }
    }    
    
    /**
     * A ret of 1 means success. Any other value shows the server's message. When the response or
     * its content or status cannot be read, nothing further happens; the progress dialog was
     * already closed in onFinish.
     */
    private void onEditInfoResult(String json) {
        
        EditUserEntity editEntity = parse(json, EditUserEntity.class);
        if(editEntity!=null&&editEntity.getContent()!=null&&editEntity.getContent().getStatus()!=null){
            Status status = editEntity.getContent().getStatus();
            if(status.getRet() == 1){
                onEditInfoSuccess();
            }else{
                dismissProgressDialog();
                showToast(status.getMsg());
            }
        }
    }




    /**
     * The list and save button stop responding to clicks so nothing new can start during the
     * one-second delay before the screen closes.
     */
    private void onEditInfoSuccess() {

        lv.setClickable(false);
        finishBtn.setClickable(false);
        showToast(R.string.edit_info_success);
        // The edited copy is saved to preferences and to the application, so it becomes the new
        // baseline for the next getEditableUser.
        preference.saveUserInfo(user);
        app.setUser(user);

        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                UserCenterActivity.this.finish();
            }
        }, 1000);
    }
    
    /**
     * A parsed response marks the list as Success, and anything else marks it as Failed. The
     * result is pushed into the hope dialog only if one is still open.
     */
    private void onGetParenHopeList(String json){
        
        ParentHopeResponse response = parse(json, ParentHopeResponse.class);
        ParentHopeContent content =null; 
        if(response!=null&&response.getContent()!=null){
            content = response.getContent();
            parentHopes = content.getParenthope();
            loadStatus = LoadStatus.Success;
        }else{
            loadStatus= LoadStatus.Failed;
        }
        
        if(parentHopeDialog!=null){
            parentHopeDialog.setHopes(parentHopes, loadStatus);
        } 
        
    }    
    
    /**
     * Edit requests close the progress dialog on both outcomes before handling the result. A
     * failed hope request sets Failed so the next row click retries, and an open dialog is told
     * the load failed.
     */
    @Override
    public void onFinish(boolean success, String respond, HttpType type, String threadName) {
        if (success) {
            if (type == HttpType.EDIT_BABYINFOS) {
                dismissProgressDialog();
                onEditInfoResult(respond);
            } else if (type == HttpType.GET_PARENT_HOPES) {
                onGetParenHopeList(respond);
            }

        } else {
            if( type == HttpType.GET_PARENT_HOPES){
                loadStatus = LoadStatus.Failed;
                if(parentHopeDialog!=null){
                    parentHopeDialog.setHopes(parentHopes, loadStatus);
                }
                
            }else if (type == HttpType.EDIT_BABYINFOS) {
                dismissProgressDialog();
                showToast(R.string.failed_to_modify_userinfo);
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_usercenter;
    }

    @Override
    public void initBase() {
        imageloader = WrapImageLoader.getInstance(getApplicationContext());
        app = (MyApplication) getApplication();
        preference = PreferenceUtil.getIntance(getApplicationContext());

        itemsStr = getResources().getStringArray(R.array.user_center_items);

    }

    @SuppressLint("InflateParams") 
    @Override
    public void initUI() {

        footerView = LayoutInflater.from(this).inflate(R.layout.item_usercenter_btn, null);
        footerView.setOnClickListener(this);

        finishBtn = footerView.findViewById(R.id.btn_update_finish);
        finishBtn.setOnClickListener(this);

        headerView = LayoutInflater.from(this).inflate(R.layout.layout_usercenter_lv_header, null);
        userIv = (ImageView) headerView.findViewById(R.id.iv_user);
        userIv.setOnClickListener(this);

        TitleView1 mUserCenterTitleView = (TitleView1) findViewById(R.id.user_titleview);
        mUserCenterTitleView.setOnClickListener(this);

        View emptyView = findViewById(R.id.emptyView);
        lv = (ListView) findViewById(R.id.lv_usercenter);
        lv.setEmptyView(emptyView);
        adapter = new UserCenterListViewAdapter(this);

    }

    @Override
    public void initData() {
        // The string passed to execute is ignored by doInBackground. The hope request starts right
        // away and does not wait for the rows to be built.
        new LoadAsynTask(this).execute("");

        getParentHopes();
    }


    @Override
    public void initListener() {
        // A sex change writes straight into the working copy. Unlike the dialog handlers, this
        // path does not call notifyDataSetChanged.
        adapter.setOnSexChangeListener(new OnSexChangeListener() {

            @Override
            public void onSexChange(String sex) {
                user.setSex(sex);
                // Position 4 is the sex row: the adapter checks its button from this text on
                // every redraw.
                adapter.getItem(4).setRightText(sex);
            }
        });
        lv.setOnItemClickListener(this);
    }



    /**
     * Runs on the UI thread after the rows are built, by which point getEditableUser has set the
     * user. Header and footer are added before setAdapter, which older ListView versions require.
     */
    private void updateUI(List<UsercenterItem> result) {
        DisplayImageOptions options = WrapImageLoader.buildDisplayImageOptions(R.drawable.loading_big);
        imageloader.displayImage(options, user.getAvatar(), userIv, 1, null);

        adapter.setData(result);

        lv.addFooterView(footerView);
        lv.addHeaderView(headerView);
        lv.setAdapter(adapter);
    }

    /**
     * Static and holding the activity weakly, so a pending task does not keep a closed screen
     * alive. If the activity is gone, it returns an empty list and binds nothing.
     */
    private static class LoadAsynTask extends AsyncTask<String, Void, List<UsercenterItem>> {

        /**
         * Colours and editable flags by row: 0 username, 1 nickname, 2 birthday, 3 age, 4 sex, 5
         * address, 6 parent hope, 7 signature. The fixed positions used elsewhere in this class
         * follow this order.
         */
        private int[] itemColors = new int[] { R.color.color_name, R.color.color_nickname, R.color.color_birthday,
                R.color.color_age, R.color.color_sex, R.color.color_address, R.color.color_expire, R.color.color_sign };

        private boolean[] editable = {
                false, true, true, false/*不允许编辑*/, false, true, true, true };
        
        private WeakReference<UserCenterActivity> ref;

        public LoadAsynTask(UserCenterActivity activity) {
            ref = new WeakReference<UserCenterActivity>(activity);

        }


        @Override
        protected List<UsercenterItem> doInBackground(String... params) {
            UserCenterActivity act = ref.get();
            List<UsercenterItem> items = new ArrayList<UsercenterItem>();
            if (act != null) {

                // Called on the background thread. As a side effect it sets the activity's user
                // and preUser fields, which later UI code depends on.
                User user = act.getEditableUser();
                String ageString = "";
                String birthdayString = user.getBirthday();
                
                // A birthday of "0000-00-00" gets an age of "0" and a fixed placeholder text
                // instead of being parsed for an age.
                if("0000-00-00".equals(birthdayString)){
                    birthdayString = "\u6682\u672a\u8bbe\u7f6e";
                    ageString = "0";
                }else{
                    int age = StringUtil.getAgeWithBirthdayString(user.getBirthday());
                    ageString = age + "";
                }
      

                // Values in the same row order as the label array. The address row joins province
                // and city with a single space.
                String[] infos = new String[] { user.getUsername(), user.getName(), birthdayString,
                        ageString, user.getSex(), "" + user.getProvince() + " " + user.getCity(), user.getParent_hope(),
                        user.getSignature() };

                int len = act.itemsStr.length;
                for (int i = 0; i < len; i++) {
                    UsercenterItem item = new UsercenterItem();
                    item.setEditable(editable[i]);
                    item.setLeftText(act.itemsStr[i]);
                    item.setRightText(infos[i]);
                    item.setRightTextColor(act.getResources().getColor(itemColors[i]));

                    // The sex row is found by its label text, not its index, and is given type 1.
                    if (TextUtils.equals(act.getString(R.string.sex), act.itemsStr[i])) {
                        item.setType(1);
                    }
                    items.add(item);
                }
                return items;

            } else {
                return items;
            }
        }

        @Override
        protected void onPostExecute(List<UsercenterItem> result) {
            super.onPostExecute(result);
            UserCenterActivity act = ref.get();
            if (act != null) {
                act.updateUI(result);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          
        
          // Rows are identified by the item stored in the view's tag and matched by label text.
          // Because of this, the header's offset to list positions does not matter here. Views
          // without such a tag are ignored.
          UsercenterItem item = (UsercenterItem) view.getTag();
          if(item != null){
              
              String leftText = item.getLeftText();

              if (TextUtils.equals(leftText, getString(R.string.birthday))) {
                  showTimeDialog(user.getBirthday());
              } else if (TextUtils.equals(leftText, getString(R.string.address))) {
                  showCityDialog(user.getProvince(),user.getCity());
                  
              }else{
                  Resources res = getResources();
                  
                  if(TextUtils.equals(leftText,res.getString(R.string.user))){
                      /*用户名项，不可编辑*/
                  }else if(TextUtils.equals(leftText,res.getString(R.string.user))){
                      /*用户名项，不可编辑*/
                      
                  }else if(TextUtils.equals(leftText,res.getString(R.string.age))){
                      /*年龄项，不可编辑*/
                  }else if(TextUtils.equals(leftText,res.getString(R.string.nickname))){
                      onNickNameItemClick(item);
                  }else if(TextUtils.equals(leftText,res.getString(R.string.parent_expect))){
                      
                      // After a failed load, the dialog opens at once in the Loading state and a
                      // new request starts; its response later fills the open dialog. Offline, no
                      // dialog is shown.
                      if(loadStatus== LoadStatus.Failed){
                           if (checkNetwork(true)){
                               // 先展示dialog,并传递loading状态标识。

                               showParentHopeDialog(item,parentHopes,LoadStatus.Loading);
                               // 然后调用接口获取parenthopes,在接口返回之后，会再次调用setHopes
                               getParentHopes();
                           } 

                      }else{
                          
                          // 加载中或已加载，直接展示
                          showParentHopeDialog(item,parentHopes,loadStatus);
                      }
                      
                  }else if(TextUtils.equals(leftText,res.getString(R.string.sign))){
                      onSignatrueItemClick();
                  }
              }
          }      
    }

    /**
     * The clicked row goes in as the extra, and the nickname branch of onClick(IDialog) updates
     * that row.
     */
    private void onNickNameItemClick(UsercenterItem item) {
        // The nickname dialog has no negative button. The signature dialog passes View.VISIBLE.
        InputDialog dialog = buildeInputDialog(user.getName(), getString(R.string.please_input_nickname), View.GONE, this);
        dialog.setTag("nickname");
        dialog.setExtra(item);
        dialog.show();
    }


    /**
     * Width is the smaller of 80% of the screen and 280dp, and height is 90% of width. For
     * example, on a 1080px-wide screen where 280dp is 840px, the width is min(864, 840) = 840 and
     * the height is 756. The tag matches the "signatrue" branch in onClick(IDialog).
     */
    private void onSignatrueItemClick() {
        InputDialog dialog = buildeInputDialog(user.getSignature(), getString(R.string.please_input_signature), View.VISIBLE, this);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        int width = Math.min((int) (screenWidth * 0.8f), PixelUtil.dp2px(280, this));
        int height = (int) (width * 0.9);

        dialog.setTag("signatrue");
        dialog.setContentView(R.layout.dialog_inputtext_big);
        dialog.setWidth(width);
        dialog.setHeight(height);
        dialog.show();
    }


    /**
     * Handles the title bar's back and password buttons, the save button in the footer, and the
     * avatar image in the header.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.left1_btn:
            finish();
            break;

        case R.id.right1_btn:
            Intent intent = new Intent(this, PasswordActivity.class);
            startActivity(intent);
            break;

        case R.id.btn_update_finish:// 保存更新
            updateUserInfo();
            break;
            
        case R.id.iv_user:
            showSelectPicPopupWindow();
            break;

        default:
            break;
        }

    }
    
    /**
     * The popup is anchored to the bottom of the root view. Its two buttons start either the
     * camera or the gallery picker.
     */
    private void showSelectPicPopupWindow(){
        
        popup = new SelectPicPopup(UserCenterActivity.this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_take_photo:
                    takePhoto();
                    break;
                case R.id.btn_pick_photo:
                    selectPic();
                    break;
                default:
                    break;
                }
            }
        });
        // 显示窗口
        popup.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        
    }
    
    
    /**
     * Asks for any openable image. The result comes back in onActivityResult under
     * REQUEST_SELECT_PIC.
     */
    private void selectPic() {
        Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getImageIntent.setType("image/*");
        startActivityForResult(getImageIntent, REQUEST_SELECT_PIC);
    }
    
    /**
     * No output file is given, so the camera returns its picture as a thumbnail bitmap in the
     * result's "data" extra.
     */
    @SuppressLint("InlinedApi") 
    private void takePhoto(){
        //启动MediaStore拍照应用   
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);  
    }
   
    /**
     * The popup is closed on every result, including a cancelled one. Both accepted paths show the
     * new image in the header and set imageBitmap, which makes the next save upload it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        

        if(popup!=null){
            popup.dismiss();
            
        }
        
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PIC) {

                // The gallery result is turned into a file path, then loaded as a reduced bitmap
                // through BitmapUtil.
                Uri selectedImage = data.getData();
                String path = SelectPicUtil.getPath(this, selectedImage);
                imageBitmap = BitmapUtil.getSmallBitmap(path);
                userIv.setImageBitmap(imageBitmap);

            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                
                //在data中就可以取出来   
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                userIv.setImageBitmap(bitmap);
                imageBitmap = bitmap;
            }
        }
    }

    /**
     * Each call reads the application's login user again and replaces both fields. Edits therefore
     * reach the stored user only after a successful save.
     */
    public User getEditableUser() {
        preUser = app.getLoginUser();
        user = preUser.clone();
        return user;
    }

    /**
     * Acts only on the positive button and routes by the dialog's tag. Hope and nickname results
     * update the row passed as the extra. Signature updates fixed position 7, and birthday updates
     * positions 2 and 3.
     */
    @Override
    public void onClick(IDialog dialog, int which) {
        UsercenterItem item = null;
        if(dialog.getExtra() instanceof UsercenterItem){
            item = (UsercenterItem)dialog.getExtra();
        }
        String tag = dialog.getTag();
        switch(which){
            // 点击对话框的确定按钮
            case DialogInterface.BUTTON_POSITIVE:
                if("parent_hope".equals(tag)){
                    ShowParentHopeDialog d = (ShowParentHopeDialog) dialog;
                    String text = d.getText();

                    user.setParent_hope(text);
                    item.setRightText(text);
                    adapter.notifyDataSetChanged();
                    
                }else if("nickname".equals(tag)){
                    InputDialog d = (InputDialog) dialog;
                    String text = d.getInputText();
                    
                    user.setName(text);
                    item.setRightText(text);
                    adapter.notifyDataSetChanged();
                    
                }else if("signatrue".equals(tag)){
                    InputDialog d = (InputDialog) dialog;
                    String signatrue = d.getInputText();
                    user.setSignature(signatrue);
                    
                    adapter.getItem(7).setRightText(signatrue);
                    adapter.notifyDataSetChanged();
                    
                }else if("birthday".equals(tag)){
                    ShowTimeDialog d = (ShowTimeDialog) dialog;
                    String birthday = d.getDateString();
                    
                    Log.d("",">>birthday = "+ birthday);
                    user.setBirthday(birthday);
                    adapter.getItem(2).setRightText(birthday);
                    
                    // The age row is recomputed from the newly chosen birthday so the two rows
                    // stay consistent before saving.
                    int age = StringUtil.getAgeWithBirthdayString(birthday);
                    adapter.getItem(3).setRightText(age+"");
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }
}
