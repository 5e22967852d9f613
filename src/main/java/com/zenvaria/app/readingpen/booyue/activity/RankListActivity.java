/*
 * Shows a ranking list of star babies and lets the user add them as friends. initData requests the
 * list for the logged-in user's uid, and onFinish handles both the ranking reply and the
 * add-friend reply, telling them apart by HttpType. A baby who is not yet a friend can be added
 * from the row's add icon, or from a confirmation dialog shown when the row is tapped; the dialog
 * carries the baby as its extra. The baby being added is kept in a field so the reply can mark it
 * as a friend and refresh the list. Tapping a friend opens FriendInfoActivity with a Friend built
 * from the row's data.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.RanklistAdapter;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.SimpleHttpContent;
import com.zenvaria.app.readingpen.booyue.bean.SimpleHttpResponse;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.Friend;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.RanklistContent;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.RanklistResponse;
import com.zenvaria.app.readingpen.booyue.bean.babygrow.StarBaby;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.view.IDialog;
import com.zenvaria.app.readingpen.booyue.view.MyAlertDialog;
import com.zenvaria.app.readingpen.booyue.view.ProgressTextEmptyView;

import java.util.List;

public class RankListActivity extends BaseActivity implements HttpCallback, AdapterView.OnItemClickListener, IDialog.OnClickListener {

	private RanklistAdapter adapter;
	private ProgressTextEmptyView emptyView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_ranklist;
	}

	@Override
	public void initBase() {
		adapter = new RanklistAdapter(this);
		adapter.setOnActionButtonClickListener(this);
	}

	@Override
	public void initUI() {
		emptyView = (ProgressTextEmptyView) findViewById(R.id.emptyView);
		ListView ranklistLv = (ListView) findViewById(R.id.lv_ranklist);
		ranklistLv.setAdapter(adapter);
		// The empty view also shows the error text set in initData or onFinish.
		ranklistLv.setEmptyView(emptyView);
		ranklistLv.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		if (checkNetwork(false)) {
			MyApplication app = (MyApplication)getApplication();
			// The ranking is requested for the logged-in user's uid.
			String id = app.getLoginUser().getUid();
			HttpRequest request = HttpFactory.getRanklist(getApplicationContext(), this, id);
			requests.add(request);
		} else {
			emptyView.setError(R.string.no_network);
		}
	}

	@Override
	public void initListener() {
	}

	@Override
	public void onStart(String requestId) {
	}

	@Override
	public void onFinish(boolean succeed, String json, HttpType httpType, String requestId) {
		Log.e("RankListActivity", "-------天才宝宝排行榜 : " + json);
		// For a ranking reply, hasData becomes true only when the response, the content and the
		// readStar list are all non-null. An empty but non-null list still counts as data, so no
		// error text is set. The succeed flag is not consulted; the parse result decides.
		boolean hasData = false;
		if (httpType == HttpType.GET_RANKLIST) {
			RanklistResponse response = parse(json, RanklistResponse.class);
			if (response != null) {
				RanklistContent content = response.getContent();
				if (content != null) {
					List<StarBaby> list = content.getReadStar();
					if (list != null) {
						hasData = true;
						adapter.setData(list);
					}
				}
			}
			if (!hasData) {
				emptyView.setError(R.string.empty_content);
			}
		} else if (httpType == HttpType.UPDATE_FRIENDS) {
			// The progress dialog shown by addFriend is closed before the result is handled.
			dismissProgressDialog();
			onUpdateFriendResult(json);
		}
	}

	@Override
	public void onCancel(String requestId) {
		dismissProgressDialog();
	}

	private void onUpdateFriendResult(String json) {

		SimpleHttpResponse response = parse(json, SimpleHttpResponse.class);
		if (response != null) {
			SimpleHttpContent content = response.getContent();
			Status status = content.getStatus();
			// A ret of 1 means success. The stored baby is then marked as a friend and the list is
			// redrawn so its row shows the new state.
			if (status.getRet() == 1) {
				showToast("添加好友成功！");
				baby.setFriend(true);
				adapter.notifyDataSetChanged();
			} else {
				showToast("添加好友失败！");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 非好友跳进好友信息页面需要先提醒
		StarBaby baby = (StarBaby) view.getTag(R.id.attach_data);
		if (!baby.isFriend()) {
			MyAlertDialog dialog = new MyAlertDialog(this, this);
			dialog.setMessage(R.string.not_friend_need_add);
			dialog.setPositiveButton(getString(R.string.add));
			dialog.setTag("remind");
			dialog.setExtra(baby);
			dialog.show();
		} else {
			Friend friend = new Friend();
			// The Friend's uid is the baby id, and both createtime and birthday take the baby's
			// birthday.
			friend.setUid(baby.getBabyid());
			friend.setUsername(baby.getUserName());
			friend.setBabyname(baby.getName());
			friend.setCreatetime(baby.getBirthday());
			friend.setProvince(baby.getProvince());
			friend.setCity(baby.getCity());
			friend.setAvatar(baby.getCoverpath());
			friend.setParent_hope(baby.getParent_hope());
			friend.setSignature(baby.getSignature());
			friend.setBirthday(baby.getBirthday());
			friend.setSex(baby.getSex());
			Intent intent = new Intent(this, FriendInfoActivity.class);
			intent.putExtra("friend", friend);
			startActivity(intent);
		}
	}

	/**
	 * The baby whose add-friend request was last sent. It is set in addFriend and the add-icon
	 * handler, and read when the UPDATE_FRIENDS reply arrives.
	 */
	private StarBaby baby;

	/**
	 * 添加好友
	 */
	private void addFriend(StarBaby baby) {
		if (checkNetwork(true)) {
			Dialog d = showProgressDialog(getString(R.string.adding_friend));
			// The user cannot dismiss the progress dialog; it stays until onFinish or onCancel
			// closes it. The baby field is set only when a request is actually sent.
			d.setCancelable(false);
			d.setCanceledOnTouchOutside(false);
			this.baby = baby;
			MyApplication app = (MyApplication)getApplication();
			User user = app.getLoginUser();
			HttpFactory.updateFriend(this, this, user.getUid(), user.getSid(), baby.getBabyid(), true);
		}
	}

	@Override
	public void onClick(IDialog dialog, int which) {
		String tag = dialog.getTag();
		// Only the positive button of a dialog tagged "remind" acts; other buttons and tags are
		// ignored.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if ("remind".equals(tag)) {
				addFriend((StarBaby) dialog.getExtra());
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks other than the add icon are left to the base class; the icon's tag carries the
		// baby to add.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_add_friend:
			baby = (StarBaby) v.getTag(R.id.attach_data);
			addFriend(baby);
			break;
		}
	}
}
