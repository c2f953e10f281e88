/*
 * Shows one event's time options and lets the current user cast or change a vote on one of them,
 * with all data kept on the Bmob backend. onCreate reads the current user and the event from the
 * intent, then findInfoFromBmob chains two queries: first the event's ActTime options, then this
 * user's ActUser row. Only after both succeed does init fill the views and the list. Tapping a row
 * writes the ActUser row first and then the option counts; after both succeed, votedFor and a new
 * adapter bring the screen in line. The callbacks share actTimes, users, actTime and
 * checkedPosition.
 */
package com.fentatia.cw.time.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.fentatia.cw.time.adapter.MyVotedAdapter;
import com.fentatia.cw.time.bean.ActTime;
import com.fentatia.cw.time.bean.ActUser;
import com.fentatia.cw.time.bean.User;
import com.fentatia.cw.time.tool.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与到发起投票修改投票时间的Activity
 * 
 */
public class VotedModifyActivity extends Activity implements View.OnClickListener {


	/**
	 * Indexed in init by act.getActType()-1, so the type runs from 1 to 5: type 1 shows the first
	 * icon and type 5 shows the last.
	 */
	private int[] images=new int[]{R.drawable.icon_the_meeting,R.drawable.icon_entertainment,
			R.drawable.icon_dinner,R.drawable.icon_movement,R.drawable.icon_plus};
	/**
	 * Row shown as voted, passed to MyVotedAdapter; -1 marks no row.
	 */
	int checkedPosition = 0;
	RelativeLayout relativeLayoutBack;
	List<ActTime> actTimes = new ArrayList<ActTime>();
	List<ActUser> users = new ArrayList<ActUser>();
	ListView listView;
	MyVotedAdapter adapter;
	Dialog dialog;
	com.fentatia.cw.time.bean.Activity act;
	
	User user;
	private BmobDate voteTimeOne;
	private BmobDate voteTimeTwo;
	private BmobDate voteTimeThree;

	
	/**
	 * Option matching the user's current vote. It stays null if the user has not voted or no
	 * option matches; updateVoteTime takes one vote off it.
	 */
	ActTime	actTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = BmobUser.getCurrentUser(getApplicationContext(),User.class); // 获取当前用户
		// Must be read before findInfoFromBmob(), since both queries filter on it.
		act = (com.fentatia.cw.time.bean.Activity)getIntent().getSerializableExtra("act");
		setContentView(R.layout.voted_modify_layout);
		findInfoFromBmob();
		
		
	}

	public void findInfoFromBmob() {
		// The dialog cannot be cancelled, so the screen stays blocked until a callback dismisses
		// it; each path through the two queries ends with a dismiss.
		dialog = new Dialog(this, R.style.dialog_ful);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress);
		dialog.show();

		BmobQuery<ActTime> actBmobQuery = new BmobQuery<ActTime>();
		actBmobQuery.addWhereEqualTo("act", act);
		actBmobQuery.findObjects(this, new FindListener<ActTime>() {

			@Override
			public void onSuccess(List<ActTime> acts) {

				// The placeholder list from the field is replaced by the server's result.
				actTimes = acts;
				System.out.println("##" + actTimes.size());

				// The user query starts only after the options arrive, so init always sees both
				// lists.
				BmobQuery<ActUser> query = new BmobQuery<ActUser>();
				query.addWhereEqualTo("act", act);
				// Filtering on both event and user should give one row; all later code reads
				// users.get(0).
				query.addWhereEqualTo("user", user);
				query.findObjects(getApplicationContext(),
						new FindListener<ActUser>() {

							@Override
							public void onSuccess(List<ActUser> users2) {

								users = users2;
								// init runs before the dismiss, so the list is filled while the
								// dialog still covers it.
								init();
								dialog.dismiss();
							}

							@Override
							public void onError(int arg0, String arg1) {
								Toast.makeText(getApplicationContext(), "网络错误", 500).show();
								dialog.dismiss();
							}
						});
			}

			@Override
			public void onError(int arg0, String arg1) {
				Toast.makeText(getApplicationContext(), "网络错误", 500).show();
				dialog.dismiss();
			}
		});
	}

	public void init() {
		relativeLayoutBack = (RelativeLayout)findViewById(R.id.waitvote_arrowandtextname_layout);
		relativeLayoutBack.setOnClickListener(this);
		((ImageView) findViewById(R.id.votedModify_icon))
				.setImageResource(images[act.getActType()-1]);
		((TextView) findViewById(R.id.votedModify_actName)).setText(act
				.getActName());
		((TextView) findViewById(R.id.votedModify_actContent)).setText(act
				.getActContent());
		((TextView) findViewById(R.id.votedModify_actEndTime)).setText("截至日期"
				+ act.getEndTime().getDate());
		listView=(ListView)findViewById(R.id.votedModify_timeList);
		listView.setDividerHeight(0);
		String[] from=new String[]{"text"};
		int[] to=new int[]{R.id.votedModify_voteTime};
		// A user who has not voted stops at once, with checkedPosition -1 (no row checked) and
		// actTime null. Otherwise checkedPosition counts options up to the one whose date string
		// equals the user's vote time. With no match it ends at actTimes.size(), and no row is
		// checked.
		for (ActTime actTime : actTimes) {
			if(!users.get(0).getIsVote()){
				checkedPosition = -1;
				break;
			}
			if (actTime.getVoteTime().getDate().equals(users.get(0).getVoteTime().getDate())) {
				this.actTime = actTime;
				break;
			}
			checkedPosition++;
		}
		System.out.println("##"+actTimes.size());
		// Example: with three options and a vote equal to the second option's date, the loop
		// counts 0, then stops at 1, so row 1 is checked.
		adapter=new MyVotedAdapter(getApplicationContext(),actTimes,checkedPosition);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.e("a", arg2 + "");
				// Whether this is a first vote or a change depends on the ActUser row, which
				// follows each vote.
				if(users.get(0).getIsVote()){
					// The row index serves both as the option in actTimes and as the new checked
					// position.
					updateVoteTime(actTimes.get(arg2), arg2);
				}else{
					addVoteTime(actTimes.get(arg2), arg2);
				}

			}
		});

	}

	private void addVoteTime(final ActTime actTime, final int position) {
		ActUser myActUser = new ActUser();
		// Only the changed fields are set; update with the stored object id writes them onto the
		// user's existing ActUser row.
		myActUser.setVoteTime(actTime.getVoteTime());
		myActUser.setIsVote(true);
		myActUser.update(this, users.get(0).getObjectId(), new UpdateListener() {
			
			@Override
			public void onSuccess() {
				// The count goes to the server as an increment, so it does not overwrite the
				// stored value with a local one.
				actTime.increment("count", 1);
				actTime.update(getApplicationContext(), actTime.getObjectId(), new UpdateListener() {
					
					@Override
					public void onSuccess() {
						Tool.myToast(getApplicationContext(), "投票成功");
						// Local state and the checked row change only after both writes succeed.
						votedFor(actTime);
						checkedPosition = position;
						// A new adapter is built because MyVotedAdapter takes the checked position
						// only in its constructor.
						adapter = new MyVotedAdapter(getApplicationContext(), actTimes, checkedPosition);
						listView.setAdapter(adapter);
					}
					
					@Override
					public void onFailure(int arg0, String arg1) {
						Tool.myToast(getApplicationContext(), "投票失败");
					}
				});
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				Tool.myToast(getApplicationContext(), "修改失败");
			}
		});
	}

	private void updateVoteTime(final ActTime actTime, final int position) {
		
		final ActUser myActUser = new ActUser();
		// IsVote is left unset because this path runs only when the row already says voted.
		myActUser.setVoteTime(actTime.getVoteTime());
		myActUser.update(this, users.get(0).getObjectId(), new UpdateListener() {

			@Override
			public void onSuccess() {
				// The +1 on the new option and the -1 on the old one go out in a single batch
				// call.
				List<BmobObject> list=new ArrayList<BmobObject>();
				actTime.increment("count", 1);
				list.add(actTime);
				// With no matching earlier option, only the newly chosen option gains a vote.
				if(VotedModifyActivity.this.actTime != null){
					VotedModifyActivity.this.actTime.increment("count", -1);
					list.add(VotedModifyActivity.this.actTime);
				}
				
				new BmobObject().updateBatch(getApplicationContext(), list, new UpdateListener() {
					
					@Override
					public void onSuccess() {
						Tool.myToast(getApplicationContext(), "修改成功");
						// After this call the chosen option becomes the one that the next change
						// takes a vote from.
						votedFor(actTime);
						checkedPosition = position;
						adapter = new MyVotedAdapter(
								getApplicationContext(), actTimes, checkedPosition);

						listView.setAdapter(adapter);
					}
					
					@Override
					public void onFailure(int arg0, String arg1) {
						Tool.myToast(getApplicationContext(), "修改失败");
					}
				});
				
				
				
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				Tool.myToast(getApplicationContext(), "修改失败");
			}
		});
	}
	
	
	
	/**
	 * Keeps the loaded state in step with the vote that the server took.
	 */
	private void votedFor(ActTime actTime) {
		users.get(0).setIsVote(true);
		users.get(0).setVoteTime(actTime.getVoteTime());
		this.actTime = actTime;
	}

	@Override
	public void onClick(View v) {

		// Tapping the header's back layout closes the screen.
		if(v==relativeLayoutBack){
			this.finish();
		}
	}




	
	
}
