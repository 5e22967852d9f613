/*
 * Shows the logged-in user's friend list in a pull-to-refresh list and lets the user delete a
 * friend after confirming. BaseActivity.onCreate calls initBase, initUI and initData in that
 * order, so the adapter and user exist before the list is wired and the first page is requested.
 * Requests go through HttpFactory with this activity as the callback, and onFinish routes each
 * result by HttpType to onGetFriendList or onUpdateFriendResult. A delete records the row index in
 * delPosition, and the delete result later uses it to remove that row from the adapter.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.BabyFriendAdapter;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.SimpleHttpContent;
import com.zenvaria.app.readingpen.booyue.bean.SimpleHttpResponse;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.Friend;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.FriendEntity;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.view.IDialog;
import com.zenvaria.app.readingpen.booyue.view.MyAlertDialog;
import com.zenvaria.app.readingpen.booyue.view.ProgressTextEmptyView;
import com.zenvaria.app.readingpen.booyue.view.PullToRefreshListView;
import com.zenvaria.app.readingpen.booyue.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class BabyFriendActivity extends BaseActivity implements View.OnClickListener, HttpCallback, AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener,BabyFriendAdapter.OnItemActionButtonClickListener{
	
	private TitleView mbabyFriendTitleView;
	public Context mContext;
	private PullToRefreshListView mBabyFriendListView;
	private User user;
	private List<Friend> allList;
	/**
	 * Page size sent with every friend request, so each response holds at most this many friends
	 * as the server pages them.
	 */
	public int limit = 5;
	/**
	 * Overwritten with the page number the server reports in onGetFriendList.
	 */
	private int currentPage = 1;
	private BabyFriendAdapter friendAdapter;
	private ProgressTextEmptyView emptyView;
    /**
     * Adapter index of the friend whose deletion was confirmed, read when the update result
     * arrives.
     */
    private int delPosition;
    
	@Override
	public int getLayoutId() {
		return R.layout.activity_baby_friend;
	}

	@Override
	public void initBase() {
		mContext = this;
		allList = new ArrayList<Friend>();
		// The login user's uid and sid go with every request made from this screen.
		user = ((MyApplication) getApplication()).getLoginUser();
		friendAdapter = new BabyFriendAdapter(mContext);
		friendAdapter.setItemActionButtonClickListener(this);
	}

	@Override
	public void initUI() {
		emptyView = (ProgressTextEmptyView) findViewById(R.id.emptyView);
		mbabyFriendTitleView = (TitleView) findViewById(R.id.baby_friend_titleview);
		mbabyFriendTitleView.setOnClickListener(this);
		mBabyFriendListView = (PullToRefreshListView) findViewById(R.id.baby_friend_listview);
		mBabyFriendListView.setOnRefreshListener(this);
		mBabyFriendListView.setOnItemClickListener(this);
		mBabyFriendListView.setAdapter(friendAdapter);
		mBabyFriendListView.setEmptyView(emptyView);
	}

	@Override
	public void initData() {
		getFriendRequest(currentPage);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart(String threadName) {

	}

	@Override
	public void onFinish(boolean flag, String respond, HttpType type, String threadName) {
        // Closes the deleting progress dialog; the base method checks isShowing, so this is
        // harmless after a list request.
        dismissProgressDialog();
		if (flag) {
			if (type != null && type == HttpType.GET_BABYFRIEND) {
                onGetFriendList(respond);
			}else if(type == HttpType.UPDATE_FRIENDS){
                onUpdateFriendResult(respond);
            }
		} else if (type == HttpType.GET_BABYFRIEND) {
			showToast(R.string.get_friend_failed);
			onGetFriendList(respond);
		}
	}
	
	@Override
	public void onCancel(String threadName) {
		
	}
	
	private void onGetFriendList(String respond){
		// Runs first so the refresh indicator stops on every path below.
		mBabyFriendListView.onRefreshComplete();
        FriendEntity friendEntity = parse(respond, FriendEntity.class);
        if (friendEntity != null && friendEntity.getContent() != null && friendEntity.getContent().getLists() != null) {
            List<Friend> list = friendEntity.getContent().getLists().getList();
            currentPage = friendEntity.getContent().getLists().getPage();
            if (list != null && list.size() > 0) {
                // Each response replaces the shown rows with that page instead of appending to
                // them.
                allList.clear();
                allList.addAll(list);
                friendAdapter.setData(allList);
            } else {
                // An empty page clears the rows left from an earlier load before the empty text is
                // shown.
                allList.clear();
                friendAdapter.setData(allList);
                emptyView.setError(R.string.have_no_friends);
            }
        } else {
            emptyView.setError(R.string.get_friend_failed);
        }
	}
	
	private void onUpdateFriendResult(String respond){
		SimpleHttpResponse response = parse(respond, SimpleHttpResponse.class);
        if (response != null) {
            SimpleHttpContent content = response.getContent();
            Status status = content.getStatus();
            // A ret of 1 counts as success, and the row is removed locally without reloading the
            // list.
            if (status.getRet() == 1) {
                friendAdapter.remove(delPosition);
                showToast(R.string.already_del_friend);
            } else {
            	showToast(R.string.del_friend_failed);
            }
        }
        // Checked whatever the delete outcome, so removing the last row shows the no-friends text.
        if (friendAdapter.getCount() == 0){
            emptyView.setError(R.string.you_have_no_any_friend);
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The Friend comes from the row view's tag under R.id.attach_data, not from position.
		Friend personalInfo = (Friend) view.getTag(R.id.attach_data);
		Intent i = new Intent(mContext, FriendInfoActivity.class);
		i.putExtra("friend", personalInfo);
		startActivity(i);
	}

	private void getFriendRequest(int page) {
		// checkNetwork(true) shows a no-network toast when offline; completing the refresh then
		// stops the indicator.
		if (checkNetwork(true)) {
			HttpRequest ht = HttpFactory.getBabyFriend(mContext, this, user.getUid(), user.getSid(), page, limit);
			// Kept in requests so BaseActivity cancels it in onDestroy.
			requests.add(ht);
		} else {
			mBabyFriendListView.onRefreshComplete();
		}
	}
	
	private void delFriend(Friend friend){
		if (checkNetwork(true)){
			showProgressDialog(getString(R.string.deleting_friend));
			HttpRequest request = HttpFactory.updateFriend(this, this, user.getUid(), user.getSid(), friend.getUid(), false);
			requests.add(request);
		}else{
            emptyView.setError(R.string.no_network);
        }
	}

	@Override
	public void onRefresh() {
		// A pull always asks for page 1.
		getFriendRequest(1);
	}

	@Override
	public void onActionButtonClickListener(final int position) {
        // Only the positive button acts; the friend is looked up by position in the adapter at
        // click time.
        MyAlertDialog dialog = new MyAlertDialog(this, new IDialog.OnClickListener() {
            @Override
            public void onClick(IDialog dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Friend friend = friendAdapter.getItem(position);
                        delFriend(friend);
                        delPosition = position;
                        break;
                    default:
                        break;
                }
            }
        });
		dialog.setMessage(R.string.confirm_to_del_friend);
		dialog.show();
	}

}
