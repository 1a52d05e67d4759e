/*
 * Shows HTML text in which the parts wrapped in a custom al tag become coloured, clickable links
 * that all report to one shared click listener. setAutoLinkText parses the HTML with a tag
 * handler. The handler records where each al tag opens and closes, then marks that range with a
 * clickable span and a colour span.
 */
package com.branoro.libui.smart.lib.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.branoro.msmartsdk.R;

import org.xml.sax.XMLReader;

public class AutoLinkTextView extends TextView {
	public static final String TAG = "AutoLinkTextView";
	
	public View.OnClickListener mListener;

	public AutoLinkTextView(Context context) {
		super(context);
		
		initialize();
	}

	public AutoLinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
	}

	public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize();
	}

	private void initialize() {
		// The link movement method is skipped in the layout editor preview. At run time it is what
		// lets clickable spans in the text receive touches.
		if(isInEditMode() == true) {
			return;
		}
		
		setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void setAutoLinkText(String text) {
		setText(Html.fromHtml(text, null, new AutoLinkTagHandler()));
	}
	
	public void setListener(View.OnClickListener listener) {
		mListener = listener;
	}
	
	public class AutoLinkTagHandler implements Html.TagHandler {

	    public int startIndex = 0;
	    public int stopIndex = 0;

	    @Override
	    public void handleTag(boolean opening, String tag, Editable output,
	            XMLReader xmlReader) {

	    	// The tag name is compared case-insensitively, and any other tag is ignored here.
	    	if (tag.toLowerCase().equals("al")) {
    			if (opening) {
            		start(output);
            	}
            	else {
            		end(output);
            	}
    		}
	    }

	    public void start(Editable text) {
	        startIndex = text.length();
	    }

	    /**
	     * Only one open position is kept, so nested al tags share the latest start. For "see
	     * <al>here</al>" the start is 4 and the stop is 8, which covers "here".
	     */
	    public void end(Editable text) {
	        stopIndex = text.length();
	        text.setSpan(new AutoLinkSpan(), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.auto_link_view_color)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    
	    public class AutoLinkSpan extends ClickableSpan implements View.OnClickListener {

	    	private AutoLinkSpan() {
	    	}

	    	@Override
	    	public void onClick(View view) {
	    		// mListener is read at click time, so a listener set after the text is still used.
	    		if(mListener != null) {
	    			mListener.onClick(view);
	    		}
	    	}
	    }
	}
}
