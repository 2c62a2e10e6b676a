/*
 * Builds a three-column grid of picture thumbnails, followed by one add tile, inside the share
 * screen's container layout. showView counts one cell more than there are paths. getAttachmentView
 * splits that count into full rows and a remainder, and setView appends one horizontal
 * LinearLayout per row, filling each cell through buildSingleMediaView. The cell whose index
 * equals the path count becomes the add tile, which opens the picture picker for a result; every
 * other cell shows the decoded file at its index. Nothing here removes views already in the
 * container, so each call appends a new grid.
 */
package com.drarorel.dossier.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.UITools;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.util.ImageUtil;

import java.util.ArrayList;

/**
 * Description: 相机图片展示
 */
public class PutImageviewView {
    private final String TAG="MediaPreviewView";
    private Context context;
    /**
     * Owning share screen; its ll_groupmanage_index layout receives every row built here.
     */
    private NewShare consultingActivity;

    public PutImageviewView(NewShare consultingActivity, Context context) {
        this.consultingActivity = consultingActivity;
        this.context = context;
    }

    /**
     * Converts the 10dp gap and 80dp cell to pixels and splits usersize into full rows of three
     * plus a remainder; screenwidth is only logged. For example, 4 paths give usersize 5, so one
     * full row and a remainder of 2.
     */
    private void getAttachmentView(int screenwidth, int usersize,ArrayList<String>savepicpaths) {
        int colnumber = 3;
        //图片间隔
        int marginssize = UITools.convertDiptoPix2(context, 10);
        int img_size = UITools.convertDiptoPix2(context, 80);
        int linnumber = usersize / colnumber;
        int remainder = usersize % colnumber;

        Log.d(TAG, "病程附件个数:" + usersize + ",screewidth:" + screenwidth);
        Log.d(TAG, "病程附件getView: 行数:" + linnumber + ",列数:" + colnumber
                + ",间距:" + marginssize + ",img_size:" + img_size + ",余数:" + remainder);

        setView(linnumber, colnumber, remainder, marginssize, img_size,savepicpaths);
    }

    /**
     * <br>功能详细描述:设置显示的view
     */
    private void setView(int rownumber, int colnumber, int remainder, int marginssize, int imgsize,ArrayList<String>savepicpaths) {

        // Full rows number their cells i * colnumber + j, so row 0 holds cells 0-2 and row 1 holds
        // cells 3-5, in path order.
        for (int i = 0; i < rownumber; i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            for (int j = 0; j < colnumber; j++) {
                linearLayout.addView(buildSingleMediaView(imgsize, marginssize, i * colnumber + j,savepicpaths));
            }
            consultingActivity.ll_groupmanage_index.addView(linearLayout);
        }


        // This row is added even when remainder is 0, leaving an empty LinearLayout at the end; 2
        // paths (usersize 3) give exactly that case.
        LinearLayout linearLayout = new LinearLayout(context);
        for (int i = 0; i < remainder; i++) {
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // Remainder cells continue numbering after the full rows; with 4 paths they are cell 3
            // (last photo) and cell 4 (add tile).
            linearLayout.addView(buildSingleMediaView(imgsize, marginssize, rownumber * colnumber + i,savepicpaths));
        }
        consultingActivity.ll_groupmanage_index.addView(linearLayout);
    }


    /**
     * <br>功能详细描述:视图抽取
     *
     * @param imgsize
     * @param marginssize
     * @param i
     */
    private View buildSingleMediaView(int imgsize, int marginssize, final int i,final ArrayList<String>savepicpaths) {
        View relative = null;
        //间距
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(imgsize, imgsize);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        // Top, right and bottom margins only, so neighbouring cells are separated by a single gap.
        llp.setMargins(0, marginssize, marginssize, marginssize);

        try {
            // If inflation or decoding throws, the exception is only logged and the view built so
            // far is returned; a failed inflate returns null.
            relative = View.inflate(context, R.layout.putimage_view, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relative.setLayoutParams(llp);
            final ImageView img_user_icon = (ImageView) relative.findViewById(R.id.img_user_icon);
            ImageView img_groupmanage_delete = (ImageView) relative.findViewById(R.id.img_groupmanage_delete);
            // The delete badge from the layout is hidden in this preview.
            img_groupmanage_delete.setVisibility(View.GONE);

            img_user_icon.setLayoutParams(lp);

            //显示最后添加框
            if (savepicpaths.size() == i) {

                img_user_icon.setBackgroundResource(R.drawable.add_people);
                img_user_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The size is read at click time, so once 9 or more paths are held the
                        // picker is refused.
                        if (savepicpaths.size() > 8) {
                            Toast.makeText(context, "选择图片不能多余9张", Toast.LENGTH_LONG).show();
                        } else {
                            CountlyAgent.onEvent(context, "UMinitiatediscussion", "从相册选择");

                            // maxImage carries the current count as a string; the result comes
                            // back to the hosting activity under request code 2, which needs
                            // context to be an Activity.
                            Intent intent = new Intent(context,ShareImageGridViewActivity.class);
                            intent.putExtra("maxImage", savepicpaths.size()+"");
                            ((Activity)context).startActivityForResult(intent, 2);
                        }

                    }
                });

            } else {
                img_user_icon
                        .setImageBitmap(ImageUtil.decodeBitmapFromFile(savepicpaths.get(i).toString(), 80, 80));
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return relative;
    }



    /**
     * <br>功能详细描述:界面显示
     *
     * @param screenwidth
     */
    public void showView(int screenwidth,ArrayList<String>savepicpaths) {
        // The +1 reserves the add cell; an empty list still yields one row holding only the add
        // tile.
        getAttachmentView(screenwidth, savepicpaths.size() + 1,savepicpaths);
    }


}
