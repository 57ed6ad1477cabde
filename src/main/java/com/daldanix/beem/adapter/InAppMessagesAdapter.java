/*
 * Shows in-app messages as swipeable rows. getView inflates a row or reuses one, keeps its child
 * views in a ViewHolder and binds the message text. Swiping a row right reveals a delete button,
 * which hands the message to the owning SliderWrapperActivity. A tap on a closed row notifies the
 * optional item-click listener and, when the message has an article id, opens that article in
 * PostActivity. Row count, items and item ids all come straight from the shared messages list.
 */
package com.daldanix.beem.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daldanix.beem.PostActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.model.ExternalSystem;
import com.daldanix.beem.model.darkside.Message;

import java.util.List;

public class InAppMessagesAdapter extends BaseAdapter{

	private SliderWrapperActivity context;
	/**
	 * Read on every getCount, getItem and getView call, so any change to this list shows once the
	 * adapter is notified.
	 */
	private final List<Message> messages;
	private final static String tag = InAppMessagesAdapter.class.getName();
	private int screenWidth;
	
	public interface OnListItemClickListener{
    	void onListItemClick(Message message);
    }
	
	public InAppMessagesAdapter(SliderWrapperActivity context, 
								List<Message> messages,
								int screenWidth){
		this.context = context;
		this.messages = messages;
		this.screenWidth = screenWidth;
	}
	
	
	/**
	 * Created lazily by the getter below. The click handlers always go through the getter, so they
	 * never read a null holder.
	 */
	InAppMessagesListViewListenerInfo inAppMessagesListViewListenerInfo;

    InAppMessagesListViewListenerInfo getInAppMessagesListViewListenerInfo(){
        if (inAppMessagesListViewListenerInfo != null) {
            return inAppMessagesListViewListenerInfo;
        }

        inAppMessagesListViewListenerInfo = new InAppMessagesListViewListenerInfo();

        return inAppMessagesListViewListenerInfo;
    }
    
    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        getInAppMessagesListViewListenerInfo().onListItemClickListener = onListItemClickListener;
    }
    
    
    static class InAppMessagesListViewListenerInfo {
        private OnListItemClickListener onListItemClickListener;
    }
	
	static class ViewHolder {
		protected LinearLayout inAppMessageLayout;
		protected TextView inAppMessageBody;
		protected TextView inAppMessageDelete;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// reuse views
		if (convertView == null) {
			// Inflated without a parent. The row layout's root must be a SwipeLayout, because the
			// casts below and in the click handler assume it.
			view = context.getLayoutInflater().inflate(R.layout.in_app_message_row, null);
			final ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.inAppMessageLayout = (LinearLayout) view.findViewById(R.id.front);
			
			viewHolder.inAppMessageBody = (TextView) view.findViewById(R.id.inAppMessageBody);
			viewHolder.inAppMessageDelete = (TextView) view.findViewById(R.id.button_delete);
			
			// The holder travels with the view, so a recycled convertView reuses its looked-up
			// children instead of calling findViewById again.
			view.setTag(viewHolder);
			
			((SwipeLayout)view).setShowMode(SwipeLayout.ShowMode.LayDown);
			((SwipeLayout)view).addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.bottom)); 
			((SwipeLayout)view).setClickToClose(true);
		}
		else {
			view = convertView;
		}
		
		// fill data
		final ViewHolder holder = (ViewHolder) view.getTag();
		final Message message = messages.get(position);
		
		holder.inAppMessageBody.setText(message.getMessage());
		holder.inAppMessageBody.setTypeface(context.getHelveticaNeueTypeface());
		
	    // Rebound on every call because a recycled row may now show a different message. The
	    // closure captures the message for this position.
	    holder.inAppMessageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.deleteMessage(message);
			}
		});
		
		
		final SwipeLayout swipeLayout = ((SwipeLayout)view);
		// A new listener, with its own wasClosed flag, is installed every time the row is bound.
		view.setOnClickListener(new View.OnClickListener() {
			// Swallows the first tap after the row was seen open. A tap on an open row sets this
			// to false, the next tap on the closed row only sets it back to true, and only the tap
			// after that acts.
			boolean wasClosed = true;
			@Override
			public void onClick(View v) {
				if(swipeLayout.getOpenStatus() == SwipeLayout.Status.Close){
					if(wasClosed){
				        if (getInAppMessagesListViewListenerInfo().onListItemClickListener != null) {
				        	getInAppMessagesListViewListenerInfo().onListItemClickListener.onListItemClick(message);
				        }
				        Long article_id = message.getArticle_id();
				        // An article id of 0 means the message links no article, so only the
				        // listener is notified. Otherwise the id is sent to PostActivity as a
				        // string extra.
				        if(article_id != 0){
				        	Intent intent = new Intent(context, PostActivity.class);
					        intent.putExtra("ArticleSystem", ExternalSystem.Beem);
					        intent.putExtra("ArticleId", "" + article_id);
					        context.startActivity(intent);
				        }
					}
					else{
						wasClosed = true;
					}
				}
				else{
					wasClosed = false;
				}
			}
		});

		return view;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the message id as the row id.
		return messages.get(position).getMessage_id();
	}

}
