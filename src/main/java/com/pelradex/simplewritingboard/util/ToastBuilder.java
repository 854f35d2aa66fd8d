/*
 * Builds one custom toast per instance from toast_layout, with the app icon set once, and reuses
 * it for every message. Both makeToast overloads only swap the text and show the same Toast, so
 * one builder can be kept and called many times.
 */
package com.pelradex.simplewritingboard.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelradex.simplewritingboard.R;

/**
 * 本工具为消息框助手
 */
public class ToastBuilder {

    private Context _context;
    private Toast _toast;
    private TextView textView;

    public ToastBuilder(Context context){
        _context=context;
        _toast=new Toast(_context);
        View view = LayoutInflater.from(_context).inflate(R.layout.toast_layout, null);
        ((ImageView) view.findViewById(R.id.toast_image)).setImageResource(R.mipmap.simple_writing_board_round);
        // Kept so each makeToast call can replace the text without inflating the layout again.
        textView=view.findViewById(R.id.toast_text);
        _toast.setDuration(Toast.LENGTH_SHORT);
        _toast.setView(view);
    }

    /**
     * 弹送播报
     *
     * @param s 播报内容
     */
    public void makeToast(String s) {
        textView.setText(s);
        _toast.show();
    }

    /**
     * 弹送播报
     *
     * @param stringResId 播报内容的资源id
     */
    public void makeToast(int stringResId){
        textView.setText(stringResId);
        _toast.show();
    }

}
