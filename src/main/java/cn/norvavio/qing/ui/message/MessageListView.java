/*
 * List widget for the message screens. It owns a MessageAdapter, adds one header row, and routes
 * row taps through MessageItemClickListener to a MessageListViewListener. MessageFragment
 * configures it through the setters and pushes each new message list through setMessages.
 */
package cn.norvavio.qing.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.Comment;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;

public class MessageListView extends PullToRefreshView {
    MessageAdapter adapter = null;

    MessageListViewListener listener;

	public LayoutInflater inflater2;
	public Context context;



    public MessageListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflater is set up first because addHeader inflates the header with it, and the
        // adapter has to exist before setAdapter.
        initInflater(context);
        initAdapter(context);
        addHeader();
        setAdapter(adapter);
        setOnItemClickListener(new MessageItemClickListener(this));
    }

    public void setMessageListViewListener(MessageListViewListener listener) {
        try {
            this.listener = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString()
                    + " must implement MessageListView.MessageListViewListener");
        }
    }


    private void initInflater(Context context){
        this.context = context;
        this.inflater2 = LayoutInflater.from(this.context);
    	
    }
    


    private void initAdapter(Context context) {
        ArrayList<Comment> mlist = new ArrayList<Comment>();
    	
        adapter = new MessageAdapter(context, mlist);
    }


    private void addHeader(){
    	LinearLayout headerView = (LinearLayout) inflater2.inflate(
	               R.layout.activity_item_dropdown_header, null);
		addHeaderView(headerView);
		
    }


    public void setMessages(ArrayList<Comment> messages) {
  
        // The adapter keeps the given list object itself, so the caller's later changes show after
        // the next notifyDataSetChanged; stopLoadMore then ends any running load-more indicator.
        adapter.items = messages;
        adapter.notifyDataSetChanged();
        stopLoadMore();

    
    }

    public void setImageLoader(ImageLoader loader) {
        adapter.setImageLoader(loader);
    }
    
    public void setMsgType(int msgType) {
        adapter.setMsgType(msgType);
    }
}
