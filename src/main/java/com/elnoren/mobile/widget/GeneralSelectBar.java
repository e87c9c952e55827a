/*
 * Builds a sliding indicator bar from inflated XML. The constructor reads a cube drawable, a
 * layout and four paddings from attributes, throws if any is missing, and adds a horizontal
 * LinearLayout. In that layout an image block is flanked by two empty views. onFinishInflate finds
 * the required RadioGroup and brings it above that layout. setWeights then slides the block by
 * changing the layout weights of the container's first three children.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class GeneralSelectBar extends RelativeLayout {

    protected static final String TAG = "GeneralSelectBar";
    private static final float NO_WEIGHT = -1;
    /**
     * Sentinel default for the padding lookups; a padding still equal to it after reading counts
     * as not set and makes the constructor throw.
     */
    private static final int NO_VALUE = -2;
    private int cubeResId;
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int layoutResId;
    private LinearLayout container;

    private float leftWeight = NO_WEIGHT;
    private float centerWeight = NO_WEIGHT;
    private float rightWeight = NO_WEIGHT;

    private float savedLeftWeight;
    private float savedCenterWeight;
    private float savedRightWeight;
    private RadioGroup radioGroup;


    public GeneralSelectBar(Context context) {
        this(context, null);
    }

    public GeneralSelectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralSelectBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.GeneralSelectBar);
        // Attributes are read by index within the GeneralSelectBar styleable; a resource id of 0
        // means the attribute was not given.
        cubeResId = ta.getResourceId(0, 0);

        layoutResId = ta.getResourceId(1, 0);
        paddingTop = (int) ta.getDimension(5, NO_VALUE);
        paddingBottom = (int) ta.getDimension(2, NO_VALUE);
        paddingLeft = (int) ta.getDimension(3, NO_VALUE);
        paddingRight = (int) ta.getDimension(4, NO_VALUE);
        ta.recycle();

        if (cubeResId == 0 ||
                layoutResId == 0 ||
                paddingBottom == NO_VALUE ||
                paddingTop == NO_VALUE ||
                paddingRight == NO_VALUE ||
                paddingLeft == NO_VALUE) {
            throw new RuntimeException("should set center scroll block backgroud resource and padding.");
        }


        initViews(getContext());

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.radioGroup = (RadioGroup) findViewById(R.id.rgContainer);
        if (radioGroup == null) {
            throw new RuntimeException("must have an RadioGroup with id rgContainer in your xml");
        }
        // The container is added in the constructor, before the XML children, so the RadioGroup is
        // brought to the front to be drawn and touched above the sliding block.
        this.radioGroup.bringToFront();
        this.invalidate();

    }

    private void initViews(Context context) {
        // Runs once, from the constructor, when all weights are still NO_WEIGHT, so the defaults
        // apply: left 0, center 1, right 1, which puts the block in the first slot.
        if (container == null) {
            container = (LinearLayout) LayoutInflater.from(context).inflate(layoutResId, this, false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((ImageView) container.findViewById(R.id.leftEmpty)).getLayoutParams();
            if (leftWeight != NO_WEIGHT) {
                params.weight = leftWeight;
            } else {
                params.weight = 0;
            }

            ImageView cube = (ImageView) container.findViewById(R.id.scrollCube);
            cube.setImageResource(cubeResId);
            LinearLayout.LayoutParams cubeLp = (LinearLayout.LayoutParams) cube.getLayoutParams();
            cube.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            if (centerWeight != NO_WEIGHT) {
                cubeLp.weight = centerWeight;
            } else {
                cubeLp.weight = 1;
            }

            params = (LinearLayout.LayoutParams) ((ImageView) container.findViewById(R.id.rightEmpty)).getLayoutParams();

            if (rightWeight != NO_WEIGHT) {
                params.weight = rightWeight;
            } else {
                params.weight = 1;
            }

            addView(container);
        }
    }

    /**
     * Sets the three weights so that they always add up to the RadioGroup's child count. Example:
     * 3 buttons, position 1, offset 0.5, offsetPixels 0 gives 1.5, 1 and 0.5, so the block sits
     * halfway between the second and third slots. This must be called after onFinishInflate has
     * found the RadioGroup.
     */
    public void setWeights(int position, float positionOffset, float positionOffsetPixels) {
        leftWeight = position + positionOffset + positionOffsetPixels;
        centerWeight = 1 - positionOffsetPixels * 2;
        rightWeight = radioGroup.getChildCount() - 1 - positionOffset - position + positionOffsetPixels;
        applyWeights();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Sets weights by child index 0, 1 and 2, then copies the values into the saved fields;
     * nothing happens before the container exists.
     */
    private void applyWeights() {
        if (container != null) {
            setChildWeight(0, leftWeight);
            setChildWeight(1, centerWeight);
            setChildWeight(2, rightWeight);
            savedLeftWeight = leftWeight;
            savedCenterWeight = centerWeight;
            savedRightWeight = rightWeight;
        }
    }

    private void setChildWeight(int index, float weight) {
        View child = container.getChildAt(index);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        params.weight = weight;
        child.setLayoutParams(params);
        child.invalidate();
    }

    /**
     * Returns the container's second child, which setWeights sizes with the center weight.
     */
    public ImageView getCenterBackgroudView() {
        return (ImageView) container.getChildAt(1);
    }

}
