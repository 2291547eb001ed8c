/*
 * Builds a bottom popup where the user picks a head image from three four-column grids laid out as
 * pages of a ViewPager. create() inflates the layout, builds the grids through initGridView, wires
 * the Cancel and Set buttons, and makes a tap on the parent view show the popup. All three grid
 * adapters are given the same list, mShownImages. A tap on any page records an overall index in
 * mCurrentShownImageIndex, rebuilds that list and refreshes every adapter. Set reports the
 * recorded index to the listener. create() must run before showPopupWindow, because popupWindow is
 * only built there.
 */
package com.lantavia.tmsdroid.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lantavia.tmsdroid.MyApplication;
import com.lantavia.tmsdroid.R;
import com.lantavia.tmsdroid.adapter.HeadImageViewPageAdapter;
import com.lantavia.tmsdroid.adapter.ImageGridViewAdapter;
import com.esayit.tmsdroid.Persist.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeadImagePopupWindow {

    private PopupWindow popupWindow;
    private Context context;
    private View parentView;
    /**
     * The three page grids, in page order, handed to the ViewPager's adapter; cleared at the start
     * of initGridView.
     */
    private List<GridView> mGridViews = new ArrayList<GridView>();
    /**
     * May stay null; both button handlers check it before calling.
     */
    private HeadImagePopupWindowListener mListener = null;
    private ViewPager viewPager;
    private ImageView iv_index;
    /**
     * Last position reported by onPageScrolled; used only to choose the page indicator image.
     */
    private int mPageIndex = 0;

    public static final  String ITEM_TEXT="text";
    public static final String ITEM_ICON="icon";

    private Button btnCancel;
    private Button btnSet;

    /**
     * One adapter per grid, built with 0, 1 and 2 as their third argument in page order; all three
     * are created from the same mShownImages.
     */
    private ImageGridViewAdapter mImageGridViewAdapter = null;
    private ImageGridViewAdapter mImageGridViewAdapter2 = null;
    private ImageGridViewAdapter mImageGridViewAdapter3 = null;


    /**
     * Overall index across all pages, not within one page. It starts at the index saved in
     * preferences and follows each tapped item.
     */
    private int mCurrentShownImageIndex = 0;

    private HashMap<Integer, Integer> mImageHashMap = new HashMap<Integer, Integer>();
    /**
     * One entry per image: the entry from the selected list at mCurrentShownImageIndex, and the
     * entry from the unselected list everywhere else.
     */
    private List<Integer> mShownImages = new ArrayList<Integer>();

    /**
     * OnCancelClicked follows a Cancel tap; OnSettingClicked gets the overall image index, not the
     * position within a page.
     */
    public interface HeadImagePopupWindowListener{
        public void OnCancelClicked();
        public void OnSettingClicked(int selectedImageIndex);
    }

    /**
     * Only stores its arguments; no view exists until create() is called.
     */
    public HeadImagePopupWindow(Context context, View parentView){
        this.context = context;
        this.parentView = parentView;
    }

    public void create() {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_headimage, null);

        // Grids must exist before the page adapter below receives mGridViews.
        initGridView();

        iv_index = (ImageView) view.findViewById(R.id.iv_pageIndex);
        viewPager = (ViewPager) view.findViewById(R.id.myviewpager);

        HeadImageViewPageAdapter pageAdapter = new HeadImageViewPageAdapter(context, mGridViews);
        viewPager.setAdapter(pageAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is the page at the left edge during a scroll; positions other than 0 to
                // 2 leave the indicator unchanged.
                mPageIndex = position;
                if(mPageIndex == 0){
                    iv_index.setImageResource(R.drawable.image_select1);
                }else if(mPageIndex == 1){
                    iv_index.setImageResource(R.drawable.image_select2);
                }else if(mPageIndex == 2){
                    iv_index.setImageResource(R.drawable.image_select3);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        btnCancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs, so the listener sees it already
                // dismissed.
                popupWindow.dismiss();
                if(null != mListener){
                    mListener.OnCancelClicked();
                }
            }
        });

        btnSet = (Button) view.findViewById(R.id.btn_dialog_set);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                if(null != mListener){
                    // Without any tap this is still the index loaded from preferences in
                    // fillShownImages; after a tap on position 2 of the second page it is 14.
                    mListener.OnSettingClicked(mCurrentShownImageIndex);
                }

            }
        });

        // Full width, content height, and focusable so it takes key and touch input.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setAnimationStyle(R.style.path_popwindow_anim_enterorout_window);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // ARGB colour: alpha 0x33, about 20% opaque, over grey.
        ColorDrawable dw = new ColorDrawable(0x33A1A1A1);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);

        // From now on a tap on the parent view shows the popup through ShowPopupWindowListener.
        parentView.setOnClickListener(new ShowPopupWindowListener());

    }

    public void setListener(HeadImagePopupWindowListener listener){
        mListener = listener;
    }

    private void initGridView() {

        mGridViews.clear();

        // Loads the saved index and fills mShownImages before the adapters below are built from
        // it.
        fillShownImages();



        GridView gv1 = new GridView(context);

        mImageGridViewAdapter = new ImageGridViewAdapter(context, mShownImages, 0);
        gv1.setAdapter(mImageGridViewAdapter);
        gv1.setGravity(Gravity.CENTER);
        gv1.setClickable(true);
        gv1.setFocusable(true);
        gv1.setNumColumns(4);
        gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("gv1", String.valueOf(position));

                // On the first page the grid position is already the overall index.
                mCurrentShownImageIndex = position;

                // Rebuilds mShownImages so only the new index uses the selected image.
                updateImageList();

                // Every adapter is refreshed, not just this page's, because the previous selection
                // may sit on another page and must switch back to its unselected image.
                mImageGridViewAdapter.setData(mShownImages);
                mImageGridViewAdapter2.setData(mShownImages);

                mImageGridViewAdapter.notifyDataSetChanged();
                mImageGridViewAdapter2.notifyDataSetChanged();

                mImageGridViewAdapter3.setData(mShownImages);

                mImageGridViewAdapter3.notifyDataSetChanged();


            }

        });

        mGridViews.add(gv1);



        GridView gv2 = new GridView(context);

        mImageGridViewAdapter2 = new ImageGridViewAdapter(context, mShownImages, 1);
        gv2.setAdapter(mImageGridViewAdapter2);
        gv2.setGravity(Gravity.CENTER);
        gv2.setClickable(true);
        gv2.setFocusable(true);
        gv2.setNumColumns(4);
        gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // second page starts at image 12
                mCurrentShownImageIndex = position + 12;

                // For position 3 on this page the index is 15, so the rebuild marks image 15.
                updateImageList();

                Log.i("gv1", String.valueOf(position));

                mImageGridViewAdapter.setData(mShownImages);
                mImageGridViewAdapter2.setData(mShownImages);

                mImageGridViewAdapter.notifyDataSetChanged();
                mImageGridViewAdapter2.notifyDataSetChanged();

                mImageGridViewAdapter3.setData(mShownImages);

                mImageGridViewAdapter3.notifyDataSetChanged();

            }

        });

        mGridViews.add(gv2);


        GridView gv3 = new GridView(context);

        mImageGridViewAdapter3 = new ImageGridViewAdapter(context, mShownImages, 2);
        gv3.setAdapter(mImageGridViewAdapter3);
        gv3.setGravity(Gravity.CENTER);
        gv3.setClickable(true);
        gv3.setFocusable(true);
        gv3.setNumColumns(4);
        gv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // third page starts at image 24
                mCurrentShownImageIndex = position + 24;

                // For position 0 on this page the index is 24, the first image of the last page.
                updateImageList();

                Log.i("gv1", String.valueOf(position));

                mImageGridViewAdapter.setData(mShownImages);
                mImageGridViewAdapter2.setData(mShownImages);

                mImageGridViewAdapter.notifyDataSetChanged();
                mImageGridViewAdapter2.notifyDataSetChanged();

                mImageGridViewAdapter3.setData(mShownImages);
                mImageGridViewAdapter3.notifyDataSetChanged();
            }
        });

        mGridViews.add(gv3);
    }

    /**
     * Walks every index of the selected list and picks, per index, the selected or unselected
     * image. The two lists are read by the same index, so the unselected list needs at least as
     * many entries. With index 5, entry 5 comes from the selected list and all others from the
     * unselected list.
     */
    private void updateImageList(){
        mShownImages.clear();

        for(int i = 0; i < MyApplication.selectedImageList.size(); i++){
            if(i != mCurrentShownImageIndex){
                mShownImages.add(MyApplication.unselectedImageList.get(i));
            }else{
                Log.i("selectedImage", String.valueOf(i));
                mShownImages.add(MyApplication.selectedImageList.get(i));
            }
        }



    }

    /**
     * Anchors the popup at the bottom of the window holding the given view, with no offset;
     * popupWindow must already be built by create().
     */
    public void showPopupWindow(View parentView) {
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    private void setBackListener(View view) {
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 处理弹出显示内容点击事件
     */
    private class ShowPopupWindowListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // update() applies the attributes set in create() to the window now on screen.
            popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        }
    }

    /**
     * Reads the saved head image index and makes it the starting selection, so Set without a tap
     * returns it unchanged. Fills mShownImages the same way updateImageList does, but appends
     * without clearing first. A saved index outside the list leaves every entry unselected.
     */
    private void fillShownImages(){
        int currentSelectedIndex = SharedPreferenceManager.getHeadImageIndex(context);
        mCurrentShownImageIndex = currentSelectedIndex;

        for(int i = 0; i < MyApplication.selectedImageList.size(); i++){
            if(i != currentSelectedIndex){
                mShownImages.add(MyApplication.unselectedImageList.get(i));
            }else{
                Log.i("selectedImage", String.valueOf(i));
                mShownImages.add(MyApplication.selectedImageList.get(i));
            }
        }
    }

}
