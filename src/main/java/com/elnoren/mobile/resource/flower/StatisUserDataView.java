/*
 * A RelativeLayout that turns a user's UserFlowerData into petal drawings plus a star RatingBar,
 * and opens a UserFlowerDialog with the bound data when its root layout is tapped. Binding stores
 * the data, user info and dialog position, then calls setFlowerViewData, which gets five RatioData
 * entries from PetalRatioCalculator and draws them into one ViewUserPetal (displayMode 1) or into
 * up to three small ViewUserPetal children (displayMode 2), then calls updateRating. The click
 * handler reads the stored fields, so a bind must happen before a tap can show useful details.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.DisplayUtils;

public class StatisUserDataView extends RelativeLayout {
    /**
     * Static, so a change affects every instance. 1 draws petalView from the raw ratios, 2 uses
     * fillPetals, and any other value leaves both petal views as they were.
     */
    public static int displayMode = 2;
    private ViewUserPetal petalView;
    private RatingBar ratingBar;
    private LinearLayout rootLayout;
    private LinearLayout flowerLayout;
    private UserFlowerData userFlowerData;//记录原始数据，方便点详情时使用
    private UserInfo userInfo;
    private UserFlowerDialog infoDialog;
    private Context context;
    /**
     * Obtained from PetalRatioCalculator.getInstance(); refreshData asks it to clear its user
     * standards.
     */
    private PetalRatioCalculator  dataHelper;
    private boolean useDefaultData = true;//是否在数据error的情况下使用默认数据
    private boolean showStars = true;//是否显示星级
    /**
     * -1 means no position: showInfoDialog then uses the three-argument UserFlowerDialog.setData.
     * bindUserData resets it to -1.
     */
    private int specialPosition = -1;
    /**
     * Used only as a cap. For a rating of 4.2, which rounds up to 5 stars, starNum 3 shows 3 stars
     * and starNum 6 shows 5.
     */
    private int starNum = 0;//控制星级显示，若为0，则按照实际分数显示

    public StatisUserDataView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end in initView, so the child views exist before any bind call.
     */
    public StatisUserDataView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        dataHelper = PetalRatioCalculator.getInstance();

        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.statisuserdataview, this);
        petalView = (ViewUserPetal) findViewById(R.id.flowerView);
        ratingBar = (RatingBar) findViewById(R.id.starView);
        rootLayout = (LinearLayout) findViewById(R.id.rootView);
        flowerLayout = (LinearLayout) findViewById(R.id.llFlowerView);
        rootLayout.setOnClickListener(new RootClickListener());
        adjustRatingHeight();
    }

    /**
     * 按实心星图片的高度设置ratingbar的高度
     */
    private void adjustRatingHeight() {
        // Decodes the solid-star drawable only to read its height and gives the RatingBar that
        // height. The cast requires the RatingBar's parent in the layout to be a LinearLayout. A
        // height of 0 leaves the inflated height in place.
        Bitmap star = BitmapFactory.decodeResource(getResources(), R.drawable.star_solid);
        int starHeight = star.getHeight();
        if (starHeight != 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
            layoutParams.height = starHeight;
            ratingBar.setLayoutParams(layoutParams);
            return;
        }
    }

    public void disableClick(){
        rootLayout.setClickable(false);
    }

    /**
     * 通过比例系数计算映射
     */
    public void setFlowerViewData(UserFlowerData userFlowerData) {
        // A null input hides both petal views and leaves the RatingBar untouched.
        if (userFlowerData == null) {
            petalView.setVisibility(GONE);
            flowerLayout.setVisibility(GONE);
            return;
        }
        // Indexes 0 to 4 are read below, so a non-null result must hold at least five entries.
        RatioData[] ratioDatas = dataHelper.computeUserRatios(getContext(), userFlowerData);
        if(ratioDatas==null){
            //数据错误
            petalView.setVisibility(GONE);
            flowerLayout.setVisibility(GONE);
        }else{
            if(displayMode==1) {
                float[] ratios = new float[]{ratioDatas[0].getRatio(),ratioDatas[1].getRatio(),ratioDatas[2].getRatio(),ratioDatas[3].getRatio(),ratioDatas[4].getRatio()};
                int[] stages = new int[]{ratioDatas[0].getStage(),ratioDatas[1].getStage(),ratioDatas[2].getStage(),ratioDatas[3].getStage(),ratioDatas[4].getStage()};
                petalView.refresh(ratios, stages);
                petalView.setVisibility(VISIBLE);
            }else if(displayMode==2){
                // fillPetals changes the stage and ratio of the RatioData objects passed in.
                fillPetals(ratioDatas);
                flowerLayout.setVisibility(VISIBLE);
            }
        }
    }
    /**
     * Spreads stage counts over up to three small flowers of 9 stages each. For flower n (edge 9,
     * 18, 27) it checks whether every petal's stage is above the edge. If so, it draws the flower
     * full and moves on. Otherwise it caps stages at the edge, shifts them into 1..9, draws that
     * flower and stops.
     */
    private void fillPetals(RatioData[] ratioDatas) {
        // 几朵花
        int num = 3;//最多3朵
        int size = 5;//最多5瓣， 0~9,10~18,19~27

        // Number of flowers drawn; children of flowerLayout at this index and beyond are removed
        // after the loop.
        int viewPCount = 1;
        for (int n = 0; n < num; n++) {
            viewPCount = n + 1;
            int each = 9;
            int edge = (n + 1) * each;
            // 所有花瓣的次数都超过当前上限时，当前这朵花显示满
            boolean full = true;
            // One petal at or below the edge is enough to make this flower the last one.
            for (int i = 0; i < size; i++) {
                if (ratioDatas[i].getStage() <= edge) {
                    full = false;
                    break;
                }
            }
            // At edge 9 or 18, stages above the edge are capped to it and take ratio_9 or
            // ratio_18. At edge 27, no branch caps the stages.
            if (!full) {
                //花次数
                //每个花数据重置成each
                if (edge == 9) {
                    for (int i = 0; i < size; i++) {
                        if (ratioDatas[i].getStage() > 9) {
                            ratioDatas[i].setStage(9);
                            ratioDatas[i].setRatio(ratioDatas[i].getRatio_9());
                        }
                    }
                } else if (edge == 18) {
                    for (int i = 0; i < size; i++) {
                        if (ratioDatas[i].getStage() > 18) {
                            ratioDatas[i].setStage(18);
                            ratioDatas[i].setRatio(ratioDatas[i].getRatio_18());
                        }
                    }
                }
                //stage 要恢复成0~9 [10,18]-9=[1,9] , [19,27]-18=[1,9]
                int retrieve = n * each;
                float[] ratios = new float[]{ratioDatas[0].getRatio(),ratioDatas[1].getRatio(),ratioDatas[2].getRatio(),ratioDatas[3].getRatio(),ratioDatas[4].getRatio()};
                // Example stages {25, 12, 30, 15, 19}: flower 1 is full. Flower 2 (edge 18) is
                // not, because 12 <= 18, so 25, 30 and 19 are capped to 18, and subtracting
                // retrieve 9 gives {9, 3, 9, 6, 9}.
                int[] stages = new int[]{ratioDatas[0].getStage() - retrieve, ratioDatas[1].getStage() - retrieve, ratioDatas[2].getStage() - retrieve, ratioDatas[3].getStage() - retrieve, ratioDatas[4].getStage() - retrieve};

                ViewUserPetal ptv = null;
                // Reuses the child at index n when present, otherwise adds a new 24x24 dp
                // ViewUserPetal. The cast expects every child of flowerLayout to be a
                // ViewUserPetal.
                if (flowerLayout.getChildAt(n) == null) {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtils.dp2px(context, 24.0F), DisplayUtils.dp2px(context, 24.0F));
                    ptv = new ViewUserPetal(context);
                    flowerLayout.addView(ptv, params);
                } else {
                    ptv = (ViewUserPetal) flowerLayout.getChildAt(n);
                }
                ptv.refresh(ratios, stages);
                // Stops at the first flower that is not full, leaving viewPCount at n + 1.
                break;
            } else {
                //花次数很多，全部按9次显示
                float[] ratios = null;
                // Every petal is above this edge, so the flower is drawn with all stages at 9 and
                // the ratio stored for that edge. At edge 27 the current ratio is used, since
                // RatioData keeps no value for 27.
                if (edge == 9) {
                    ratios = new float[]{ratioDatas[0].getRatio_9(),ratioDatas[1].getRatio_9(),ratioDatas[2].getRatio_9(),ratioDatas[3].getRatio_9(),ratioDatas[4].getRatio_9()};
                } else if (edge == 18) {
                    ratios = new float[]{ratioDatas[0].getRatio_18(),ratioDatas[1].getRatio_18(),ratioDatas[2].getRatio_18(),ratioDatas[3].getRatio_18(),ratioDatas[4].getRatio_18()};
                } else {
                    //超过3个花能更新到的最大花次
                    ratios = new float[]{ratioDatas[0].getRatio(),ratioDatas[1].getRatio(),ratioDatas[2].getRatio(),ratioDatas[3].getRatio(),ratioDatas[4].getRatio()};
                }
                int[] stages = new int[]{each, each, each, each, each};

                ViewUserPetal ptv = null;
                if (flowerLayout.getChildAt(n) == null) {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtils.dp2px(context, 24.0F), DisplayUtils.dp2px(context, 24.0F));
                    ptv = new ViewUserPetal(context);
                    flowerLayout.addView(ptv, params);
                } else {
                    ptv = (ViewUserPetal) flowerLayout.getChildAt(n);
                }
                ptv.refresh(ratios, stages);
            }
        }
        // Drops trailing children left by an earlier bind that drew more flowers. Counting down
        // from the end keeps the remaining indexes valid.
        int viewCount = flowerLayout.getChildCount();
        if (viewCount > viewPCount) {
            for (int j = viewCount - 1; j >= viewPCount; j--) {
                if (flowerLayout.getChildAt(j) != null) {
                    flowerLayout.removeViewAt(j);
                }
            }
        }
    }

    /**
     * 刷新评分和读数标签
     */
    public void updateRating(float rating, long specialNum) {
        // A rating of 0 or less, or showStars false, hides the bar. Otherwise the star count is
        // the rating rounded up, capped by a nonzero starNum, and the bar fills to the exact
        // rating in 0.1 steps.
        if (rating > 0f&&showStars) {
            ratingBar.setStepSize(0.1f);
            // Rounds up by truncating, then adding one if a fraction was dropped: 4.0 stays 4 and
            // 4.01 becomes 5.
            int interRate = (int) rating;
            if (interRate < rating) {
                interRate += 1;
            }
            if (starNum != 0&&starNum<=interRate) {
                ratingBar.setNumStars(starNum);
            } else {
                ratingBar.setNumStars(interRate);
            }
            ratingBar.setRating(rating);
            ratingBar.setVisibility(VISIBLE);
        } else {
            ratingBar.setVisibility(GONE);
        }
    }

    /**
     * 绑定用户数据和用户信息
     */
    public int bindUserData(UserFlowerData userFlowerData, UserInfo userInfo) {
        // Returns 1 when bound and 0 when refused. With useDefaultData true, a null input becomes
        // an all-zero UserFlowerData and is always bound. With it false, null or empty data is
        // refused and the previous binding stays.
        boolean isSuccess = true;
        if (useDefaultData) {
            if (userFlowerData == null) {
                userFlowerData = new UserFlowerData();//默认显示是0，即1瓣花
            }
        } else {
            if (isEmptyData(userFlowerData)) {
                isSuccess = false;
            }
        }
        if (!isSuccess) {
            return 0;
        }
        this.userFlowerData = userFlowerData;
        this.userInfo = userInfo;
        // Clears any position from an earlier bindUserDataAt, so the dialog uses its form without
        // a position.
        this.specialPosition = -1;
        setFlowerViewData(userFlowerData);
        updateRating(userFlowerData.getMyStarCount(), userFlowerData.getMySpecialsSubCount());
        return 1;
    }


    /**
     * Data counts as empty only when pv, note_topic_count, folowCount, subCount and readDuration
     * are all zero; other fields such as myStarCount are not checked.
     */
    private boolean isEmptyData(UserFlowerData userFlowerData) {
        if (userFlowerData == null) {
            return true;
        } else if (userFlowerData.getPv() == 0 && userFlowerData.getNote_topic_count() == 0
                && userFlowerData.getFolowCount() == 0 && userFlowerData.getSubCount() == 0
                && userFlowerData.getReadDuration() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binds the data as bindUserDataAt does, the third value being the position the dialog
     * shows (FriendItemView passes 1 for a friend shown without a name, else 0).
     */
    public int setData(UserFlowerData userFlowerData, UserInfo userInfo, int specialPosition) {
        return bindUserDataAt(userFlowerData, userInfo, specialPosition);
    }

    /**
     * Binds the data as bindUserDataAt does, with the item's position in its list.
     */
    public int setUserData(UserFlowerData userFlowerData, UserInfo userInfo, int position) {
        return bindUserDataAt(userFlowerData, userInfo, position);
    }

    /**
     * 绑定用户数据和用户信息，并记录位置
     */
    public int bindUserDataAt(UserFlowerData userFlowerData, UserInfo userInfo, int specialPosition) {
        // Unlike bindUserData, ignores useDefaultData and does no empty check. Only null is
        // refused, returning 0 and keeping the previous binding.
        if (userFlowerData == null) {
            return 0;
        }
        this.userFlowerData = userFlowerData;
        this.userInfo = userInfo;
        this.specialPosition = specialPosition;
        setFlowerViewData(userFlowerData);
        updateRating(userFlowerData.getMyStarCount(), userFlowerData.getMySpecialsSubCount());
        return 1;
    }

    /**
     * Creates the dialog once and reuses it. A null userInfo is replaced by an empty UserInfo and
     * kept in the field. Every call registers the dialog with DialogManager, even when it was
     * already showing.
     */
    private void showInfoDialog(String title) {
        if (infoDialog == null) {
            infoDialog = new UserFlowerDialog(context);
            infoDialog.setCanceledOnTouchOutside(true);
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        if (specialPosition == -1) {
            infoDialog.setData(title,userFlowerData, userInfo);
        } else {
            infoDialog.setData(title,userFlowerData, userInfo, specialPosition);
        }

        if (!infoDialog.isShowing()) {
            infoDialog.show();
        }
        DialogManager.getInstance().add(infoDialog);
    }

    /**
     * Passes an empty title. initView installs a new listener, and setCanCLick(true) installs
     * another.
     */
    private class RootClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showInfoDialog("");
        }
    }

    /**
     * 主动去刷新资源标准数据表和培养比例
     */
    public void refreshData(){
        // Only clears the calculator's standards; petals already drawn stay until the next bind.
        if(dataHelper!=null) {
            dataHelper.clearUserStandards();
        }
    }

    public void setShowStars(boolean showStars) {
        this.showStars = showStars;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    /**
     * 数据出现error时，是否使用默认数据显示
     */
    public void setUseDefaultData(boolean useDefaultData) {
        this.useDefaultData = useDefaultData;
    }

    public void setCanCLick(boolean canCLick) {
        if(canCLick) {
            rootLayout.setOnClickListener(new RootClickListener());
        }else{
            rootLayout.setOnClickListener(null);
        }
    }
}
