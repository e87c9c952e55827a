/*
 * Turns a user's or a resource/course's raw counts into petal stages and ratios by matching each
 * count against standard ranges stored locally. Standards are read from PetalStandardDao by type
 * (TYPE_USER or TYPE_SUB) and cached in the singleton. The compute methods reload them only when
 * the cached list is empty, and the clear methods empty the cache to force that reload.
 * computeUserRatios returns five entries and computeSubRatios four, each produced by findIntRatio
 * or findFloatRatio for one petal id.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;

import com.elnoren.mobile.resource.flower.standard.PetalStandardDao;

import java.util.ArrayList;
import java.util.List;

public class PetalRatioCalculator {
    /**
     * 标准值等级
     */
    public static final int STAGE_9 = 9;
    public static final int STAGE_18 = 18;
    public static final int STAGE_27 = 27;
    public static final int PETAL_PV = 1;
    public static final int PETAL_NOTE_TOPIC = 2;
    /**
     * 用户花瓣
     */
    private static final int USER_PV = 1;
    private static final int USER_NOTE_TOPIC = 2;
    private static final int USER_FOLLOW = 3;
    private static final int USER_SUB_COUNT = 4;
    private static final int USER_READ_DURATION = 5;
    /**
     * 非用户花瓣
     */
    private static final int SUB_SUB_COUNT = 1;
    private static final int SUB_PRAISE = 2;
    private static final int SUB_TOPIC = 3;
    private static final int SUB_READ = 4;
    /**
     * 标准值
     */
    private List<PetalStandardValueItem> userStandards = new ArrayList<PetalStandardValueItem>();
    /**
     * Cached standard rows for TYPE_SUB; the list starts empty, so computeSubRatios loads it on
     * first use.
     */
    private List<PetalStandardValueItem> subStandards = new ArrayList<PetalStandardValueItem>();

    private static PetalRatioCalculator instance;

    private PetalRatioCalculator() {
    }

    public static PetalRatioCalculator getInstance() {
        if (instance == null) {
            instance = new PetalRatioCalculator();
        }
        return instance;
    }

    /**
     * Replaces the cached user standards with a fresh query, so a later computeUserRatios skips
     * its lazy load.
     */
    public void loadUserStandards(Context context) {
        userStandards = PetalStandardDao.getInstance(context).queryByType(FlowerDataManager.TYPE_USER);
    }

    /**
     * 获取用户信息，并从标准值数据库中获取花瓣等级
     */
    public RatioData[] computeUserRatios(Context context, UserFlowerData userFlower) {
        // The query is repeated only when the cache is empty. Null is returned if the store still
        // has no user standards, so callers must handle a null array.
        if (userStandards == null || userStandards.isEmpty()) {
            userStandards = PetalStandardDao.getInstance(context).queryByType(FlowerDataManager.TYPE_USER);
        }
        if (userStandards == null || userStandards.isEmpty()) {
            return null;
        }

        //浏览次数，动态数量，关注数量，订阅人数，阅读时长
        RatioData pvData = findIntRatio(userStandards, userFlower.getPv(), USER_PV);
        RatioData topicData = findIntRatio(userStandards, userFlower.getNote_topic_count(), USER_NOTE_TOPIC);
        RatioData followData = findIntRatio(userStandards, userFlower.getFolowCount(), USER_FOLLOW);
        RatioData subData = findIntRatio(userStandards, userFlower.getSubCount(), USER_SUB_COUNT);
        //阅读时长除以60后再与标准值比较
        float duration = userFlower.getReadDuration() / 60f;
        // Dividing by 60f keeps the fraction: 150 becomes 2.5 rather than the 2 that integer
        // division would give. The result is compared against the USER_READ_DURATION rows by
        // findFloatRatio.
        RatioData readData = findFloatRatio(userStandards, duration, USER_READ_DURATION);

        // Slot order is fixed: page views, note/topic count, follow count, subscriber count, read
        // duration.
        RatioData[] ratioArray = new RatioData[5];
        ratioArray[0] = pvData;
        ratioArray[1] = topicData;
        ratioArray[2] = followData;
        ratioArray[3] = subData;
        ratioArray[4] = readData;
        return ratioArray;
    }

    /**
     * 获取资源、课程信息，并从标准值数据库中获取花瓣等级
     */
    public RatioData[] computeSubRatios(Context context, SubFlowerData flowerData) {
        // An empty cache triggers one query. If the list is still empty, no resource/course
        // standards are stored and null is returned.
        if (subStandards.isEmpty()) {
            subStandards = PetalStandardDao.getInstance(context).queryByType(FlowerDataManager.TYPE_SUB);
        }
        if (subStandards.isEmpty()) {
            return null;
        }

        //订阅人数，点赞人数，动态数量，阅读人数
        RatioData subscribeData = findIntRatio(subStandards, flowerData.getSubCount(), SUB_SUB_COUNT);
        RatioData praiseData = findIntRatio(subStandards, flowerData.getPraiseCount(), SUB_PRAISE);
        RatioData topicData = findIntRatio(subStandards, flowerData.getTopicCount(), SUB_TOPIC);
        RatioData readData = findIntRatio(subStandards, flowerData.getReadCount(), SUB_READ);

        // Slot order is fixed: subscribers, praises, topics, reads.
        RatioData[] ratioArray = new RatioData[4];
        ratioArray[0] = subscribeData;
        ratioArray[1] = praiseData;
        ratioArray[2] = topicData;
        ratioArray[3] = readData;
        return ratioArray;
    }

    /**
     * Scans only the rows whose getPetals() equals petal and returns on the first row whose
     * inclusive range svalue..evalue holds value, taking that row's stage and normalised
     * percentage as ratio. Rows of the same petal passed over before the match leave their stage-9
     * or stage-18 percentage in ratio_9 or ratio_18, and a later row overwrites an earlier one.
     * Example: value 30 with rows (stage 9, 0..20, 30) and then (stage 18, 21..50, 60) gives
     * ratio_9 0.3, stage 18 and ratio 0.6. A value of zero or less returns at once without
     * scanning.
     */
    private RatioData findIntRatio(List<PetalStandardValueItem> standards, int value, int petal) {
        if (value <= 0) {
            return new RatioData(0, 0);
        }

        RatioData ratioData = new RatioData(0, 0);
        PetalStandardValueItem item;
        for (int i = 0; i < standards.size(); i++) {
            item = standards.get(i);
            if (item.getPetals() == petal) {
                if (value >= item.getSvalue() && value <= item.getEvalue()) {
                    // A percentage above 1 is read as a percent and divided by 100; otherwise it
                    // is already a fraction. So 45 gives 0.45, 0.45 stays 0.45, and exactly 1
                    // stays 1.0.
                    float ratio = (item.getPercentage() > 1) ? item.getPercentage() / 100f : item.getPercentage();
                    ratioData.setStage(item.getStage());
                    ratioData.setRatio(ratio);
                    return ratioData;
                } else {
                    applyStageRatio(ratioData, item);
                }
            }
        }

        // Ratio_9 and ratio_18 gathered while scanning are kept when nothing matches; stage and
        // ratio stay 0.
        return ratioData;
    }

    /**
     * Only STAGE_9 and STAGE_18 rows are recorded; a row of any other stage changes nothing here.
     */
    private void applyStageRatio(RatioData ratioData, PetalStandardValueItem item) {
        if (item.getStage() == STAGE_9) {
            float ratio = (item.getPercentage() > 1) ? item.getPercentage() / 100f : item.getPercentage();
            ratioData.setRatio_9(ratio);
        } else if (item.getStage() == STAGE_18) {
            float ratio = (item.getPercentage() > 1) ? item.getPercentage() / 100f : item.getPercentage();
            ratioData.setRatio_18(ratio);
        }
    }

    /**
     * Runs the same scan as findIntRatio but with an exclusive lower bound. A value of exactly 10
     * misses a row for 10..20 and can only match a row whose range starts below 10.
     */
    private RatioData findFloatRatio(List<PetalStandardValueItem> standards, float value, int petal) {
        if (value <= 0) {
            return new RatioData(0, 0);
        }

        RatioData ratioData = new RatioData(0, 0);
        PetalStandardValueItem item;
        for (int i = 0; i < standards.size(); i++) {
            item = standards.get(i);
            if (item.getPetals() == petal) {
                if (value > item.getSvalue() && value <= item.getEvalue()) {
                    float ratio = (item.getPercentage() > 1) ? item.getPercentage() / 100f : item.getPercentage();
                    ratioData.setStage(item.getStage());
                    ratioData.setRatio(ratio);
                    return ratioData;
                } else {
                    applyStageRatio(ratioData, item);
                }
            }
        }

        return ratioData;
    }

    /**
     * Empties the cached list in place, so the next computeUserRatios reloads it from the store.
     */
    public void clearUserStandards() {
        if (userStandards != null) {
            userStandards.clear();
        }
    }

    public void clearSubStandards() {
        if (subStandards != null) {
            subStandards.clear();
        }
    }
}
