/*
 * Feeds a RecyclerView with one row per device alarm. Each row turns the alarm's type code into an
 * icon and title, and its timestamp into a today, yesterday or dated label. The list is held by
 * reference and read on every bind and count. Tapping a row passes the alarm's channel and time to
 * the OnTimeLineListener.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarotec.androidp2pclientwithlt.LTPush.TestLTAliMessageReceiver;
import com.quarotec.androidp2pclientwithlt.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmListTimeLineAdapter extends RecyclerView.Adapter<AlarmListTimeLineAdapter.ViewHolder> {
	Context mContext;
	List<TestLTAliMessageReceiver.DeviceAlarm> mList;
	OnTimeLineListener mListener;
	SimpleDateFormat format0 = new SimpleDateFormat("MM-dd HH:mm:ss");
	SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");

	public AlarmListTimeLineAdapter(Context context) {
		mContext = context;
	}

	public AlarmListTimeLineAdapter(Context context, List<TestLTAliMessageReceiver.DeviceAlarm> list, OnTimeLineListener listener) {
		mContext = context;
		mList = list;
		mListener = listener;
	}
	/**
	 * Only swaps the list reference, so the caller must notify the adapter itself. After the
	 * one-argument constructor mList stays null until this is called.
	 */
	public void setList(List<TestLTAliMessageReceiver.DeviceAlarm> mDeviceAlarmList) {
		mList = mDeviceAlarmList;
	}
	@Override
	public AlarmListTimeLineAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		LayoutInflater vInflater = LayoutInflater.from(mContext);
		View v = vInflater.inflate(R.layout.item_of_alarmlist, viewGroup,false);
		AlarmListTimeLineAdapter.ViewHolder viewHolder = new AlarmListTimeLineAdapter.ViewHolder(v);
		return viewHolder;
	}

	/**
	 * Gets the start of the current local day in milliseconds by zeroing the hour, minute, second
	 * and millisecond of the current time.
	 */
	public static long getTimesmorning() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final TestLTAliMessageReceiver.DeviceAlarm item = mList.get(position);
		long currenTime = getTimesmorning();
		// Both tests are strict and step back 86,400,000 ms, so an alarm at exactly midnight today
		// is labelled yesterday. Example: if today began at T, an alarm at T minus one hour shows
		// the yesterday text plus HH:mm:ss. One at T minus 30 hours shows MM-dd HH:mm:ss.
		String time = item.alarmTime > currenTime ? (mContext.getString(R.string.today) + " " + format1.format( new Date(item.alarmTime))):
						item.alarmTime > (currenTime-24*3600*1000) ? (mContext.getString(R.string.yestoday) + " " + format1.format( new Date(item.alarmTime))): format0.format(new Date(item.alarmTime));
		String title = "";
		// Channels are stored zero-based and shown one-based, so ch 0 becomes [CH1]. A negative ch
		// adds no prefix.
		if (item.ch >= 0) {
			title += "[CH" + (item.ch + 1) + "]";
		}
		// Codes 2 and 32 share the motion icon, and 11 and 12 share the temperature-humidity icon.
		// Any unlisted code gets the empty icon and generic alarm text.
		if (item.alarmType == 2) {//移动侦测
			holder.imageView.setImageResource(R.drawable.settings_motion);
			title += mContext.getString(R.string.tip_motion_happen);
		} else if (item.alarmType == 32) {//人形侦测
			holder.imageView.setImageResource(R.drawable.settings_motion);
			title += mContext.getString(R.string.tip_detect_human);
		} else if (item.alarmType == 0) {
			holder.imageView.setImageResource(R.drawable.alarm_ip_conflict);
			title += mContext.getString(R.string.tip_alarm_ipconflict);
		} else if (item.alarmType == 22) {
			holder.imageView.setImageResource(R.drawable.alarm_io);
			title += mContext.getString(R.string.tip_alarm_io);
		} else if (item.alarmType == 16) {
			holder.imageView.setImageResource(R.drawable.tfcard);
			title += mContext.getString(R.string.tip_alarm_sdplugout);
		} else if (item.alarmType == 11) {
			holder.imageView.setImageResource(R.drawable.temp_humility);
			title += mContext.getString(R.string.tip_alarm_temperature);
		} else if (item.alarmType == 12) {
			holder.imageView.setImageResource(R.drawable.temp_humility);
			title += mContext.getString(R.string.tip_alarm_humility);
		} else {
			holder.imageView.setImageResource(R.drawable.empty);
			title += mContext.getString(R.string.tip_alarm_happen1);
		}
		// For example, a times value of 3 appends (3), while 0 or 1 adds nothing.
		if (item.times > 1) {
			title += "(" + item.times + ")";
		}

		holder.motion_type.setText(title);
		holder.textView.setText(item.deviceName);
		holder.textView.setVisibility(View.GONE);
		holder.textView1.setText(time);
		// The listener captures these copies, so a click reports this item's values without
		// looking the position up again.
		final long alarmTime = item.alarmTime;
		final int ch = item.ch;
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.OnTimeLineItemClick(ch, alarmTime);
			}
		});
	}
	@Override
	public int getItemCount() {
		return mList.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		LinearLayout root;
		ImageView imageView;
		TextView textView;
		TextView textView1;
		TextView motion_type;

		public ViewHolder(View itemView) {
			super(itemView);
			root =  itemView.findViewById(R.id.root);
			imageView =  itemView.findViewById(R.id.icon);
			textView =  itemView.findViewById(R.id.title);
			textView1 =  itemView.findViewById(R.id.subtitle);
			motion_type =  itemView.findViewById(R.id.motion_type);
		}
	}

	public interface OnTimeLineListener {
		void OnTimeLineItemClick(int index, long time);//响应列表项的点击事件
	}
}
