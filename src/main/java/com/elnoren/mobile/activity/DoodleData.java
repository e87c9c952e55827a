package com.elnoren.mobile.activity;

import java.util.List;

/**
 * The doodle reply (ApiUrls.getDoodleUrl) cached by the launcher: the launch advertisements and
 * the configuration of the current user.
 */
public class DoodleData {

    private List<Ad> ad;
    private CurUserConfig curUserConfig;

    public List<Ad> getAd() {
        return ad;
    }

    public CurUserConfig getCurUserConfig() {
        return curUserConfig;
    }

    /**
     * Configuration of the current user: industry, rights and unit settings.
     */
    public static class CurUserConfig {
        private Industry industry;
        private Rights rights;
        private UnitConfig unitConfig;

        public Industry getIndustry() {
            return industry;
        }
    }
}
