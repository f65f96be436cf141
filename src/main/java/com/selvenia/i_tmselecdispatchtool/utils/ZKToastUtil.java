/*
 * Lazy singleton that shows long plain toasts or a short custom toast built from the toast_dialog
 * layout, all using the context stored by init, which must be called first.
 */
package com.selvenia.i_tmselecdispatchtool.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvenia.i_tmselecdispatchtool.R;

public class ZKToastUtil {
    private static ZKToastUtil instance;
    private Context context;
    private ZKToastUtil(){

    }
    public static ZKToastUtil getInstatnce(){
        if(instance == null){
            instance = new ZKToastUtil();
        }
        return instance;
    }
    public void init(Context context){
        this.context = context;
    }
    public void showMessage(int resId){
        Toast.makeText(context,resId,Toast.LENGTH_LONG).show();
    }
    public void showMessage(String message){
        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
    }
    /**
     * BgResid replaces the whole layout's background; the hint text view keeps its own background,
     * dimmed below.
     */
    public void showToastDialog(String Message,int BgResid){
        View view = LayoutInflater.from(context).inflate(R.layout.toast_dialog, null);
        view.setBackgroundResource(BgResid);//这里改变这个布局的背景
        TextView txtHint = (TextView) view.findViewById(R.id.txtHint);//这里改 布局上的提示文字
        // Alpha 150 of 255 leaves the hint background partly see-through.
        txtHint.getBackground().setAlpha(150);//0~255透明度值 0为完全透明
        txtHint.setText(Message);

        Toast toast = new Toast(context);
        // Centered, then shifted 300 pixels down by the y offset.
        toast.setGravity(Gravity.CENTER, 0, 300);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
