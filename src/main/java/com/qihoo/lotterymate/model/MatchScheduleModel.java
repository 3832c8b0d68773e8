/*
 * Turns a league schedule JSON response into league metadata, a list of cup rounds, and matches
 * grouped by date. parse() builds the top-level object, passes its "League" object to parseLeague
 * and its "List" object to parseScheduleArrayList, and returns this same instance on success or
 * null once any exception escapes. parseLeague fills the scalar league fields and appends CupRound
 * entries; parseScheduleArrayList appends one MatchScheduleArray per date key, fills it with
 * parsed MatchSchedule entries, and then sorts the groups by date string. The parsing methods only
 * append to the two final lists and never clear them, so parsing twice on one instance accumulates
 * entries from both responses. The cup-round lookup helpers share a one-based index, where 0 means
 * not found.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchScheduleModel implements ImodelManualParse {
    private String mLeagueName;
    private String mLeagueSimpName;
    private String mLeagueNameYue;
    private String mLeagueSimpNameYue;
    private String mLeagueNameEn;
    private String mLeagueSimpNameEn;
    private String mLeagueUrl;
    private String mCountryID;
    private String mAreaID;
    /**
     * Read as an int; the value 1 makes isCup() false whatever cup rounds were parsed.
     */
    private int mLeagueType;
    private String mCurrSubSeasonID;
    private String mLeagueColor;
    private int mSumRound;
    private String mCurrSeason;
    private String mCurrRound;
    private String mUseFlag;
    /**
     * Filled in response order by parseLeague; list position i corresponds to the one-based index
     * i + 1 used by findCupRoundIndexByName and findCupRoundByIndex.
     */
    private final ArrayList<CupRound> mCupRoundList = new ArrayList<CupRound>();
    /**
     * One entry per key of the "List" object, sorted by date string at the end of
     * parseScheduleArrayList.
     */
    private final ArrayList<MatchScheduleArray> mScheduleArrayList = new ArrayList<MatchScheduleArray>();


    public String getLeagueName() {
        return mLeagueName;
    }

    public String getLeagueSimpName() {
        return mLeagueSimpName;
    }

    public String getLeagueNameYue() {
        return mLeagueNameYue;
    }

    public String getLeagueSimpNameYue() {
        return mLeagueSimpNameYue;
    }

    public String getLeagueNameEn() {
        return mLeagueNameEn;
    }

    public String getLeagueSimpNameEn() {
        return mLeagueSimpNameEn;
    }

    public String getLeagueUrl() {
        return mLeagueUrl;
    }

    public String getCountryID() {
        return mCountryID;
    }

    public String getAreaID() {
        return mAreaID;
    }

    public int getLeagueType() {
        return mLeagueType;
    }

    public String getCurrSubSeasonID() {
        return mCurrSubSeasonID;
    }

    public String getLeagueColor() {
        return mLeagueColor;
    }

    public int getSumRound() {
        return mSumRound;
    }

    public String getCurrSeason() {
        return mCurrSeason;
    }

    public String getCurrRound() {
        return mCurrRound;
    }

    public String getUseFlag() {
        return mUseFlag;
    }

    /**
     * Both conditions must hold, so a league type of 2 with an empty or missing CupList still
     * returns false, and type 1 returns false even with rounds present.
     */
    public boolean isCup() {
        return (1 != mLeagueType) && (this.getCupRoundListSize() > 0);
    }

    /**
     * Returns the live list, so any change a caller makes is seen by the lookup methods and by
     * isCup().
     */
    public ArrayList<CupRound> getCupRoundList() {
        return mCupRoundList;
    }

    /**
     * Linear scan with exact equals; the first round whose name matches wins if names repeat. The
     * int round ID is returned as a decimal string, e.g. RoundID 12 gives "12"; a null or empty
     * name, or no match, gives null.
     */
    public String findCupRoundIdByName(String roundName) {
        String ret = null;

        if (!TextUtils.isEmpty(roundName)) {
            for (CupRound round : this.mCupRoundList) {
                String rn = round.getRoundName();
                if (roundName.equals(rn)) {
                    ret = "" + round.getRoundID();
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Returns the one-based position of the first round with this exact name, e.g. a match at list
     * position 2 returns 3; 0 means the name was null, empty or not found. The result can be fed
     * straight back into findCupRoundByIndex.
     */
    public int findCupRoundIndexByName(String roundName) {
        int index = 0;

        if (!TextUtils.isEmpty(roundName)) {
            int size = this.mCupRoundList.size();
            for (int i = 0; i < size; ++i) {
                CupRound round = this.mCupRoundList.get(i);
                String rn = round.getRoundName();
                if (roundName.equals(rn)) {
                    index = i + 1;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Takes the one-based index produced by findCupRoundIndexByName; 0, negatives and values past
     * the list size all yield null, so a "not found" 0 from that method safely maps to no round.
     */
    public CupRound findCupRoundByIndex(int index) {
        CupRound round = null;

        // Converts to a zero-based list position, e.g. 3 becomes 2.
        index -= 1;
        if (0 <= index && index < this.mCupRoundList.size()) {
            round = this.mCupRoundList.get(index);
        }

        return round;
    }

    public int getCupRoundListSize() {
        return this.mCupRoundList.size();
    }

    public ArrayList<MatchScheduleArray> getScheduleArrayList() {
        return mScheduleArrayList;
    }

    /**
     * Flattens the date groups into a fresh list, keeping group order (date-sorted after parse)
     * and each group's own match order; the list is new on every call but the MatchSchedule
     * objects are shared with the groups.
     */
    public ArrayList<MatchSchedule> getScheduleList() {
        ArrayList<MatchSchedule> ret = new ArrayList<MatchSchedule>();

        for (MatchScheduleArray one : mScheduleArrayList) {
            final ArrayList<MatchSchedule> array = one.getScheduleArray();
            ret.addAll(array);
        }

        return ret;
    }

    /**
     * League fields are parsed before the schedule list, so if the schedule step throws, the
     * league fields and cup rounds already read stay on this instance even though null is
     * returned.
     */
    @Override
    public IModel parse(String responseString) {
        Log.d(getClass(), responseString);
        MatchScheduleModel model = null;

        try {
            JSONObject jObj = new JSONObject(responseString);
            this.parseLeague(JsonUtils.getJsonObject(jObj, "League"));
            this.parseScheduleArrayList(JsonUtils.getJsonObject(jObj, "List"));

            // Reached only when both parsing steps completed without throwing.
            model = this;
        } catch (Exception e) {
            Log.d(getClass(), e);
        }

        return model;
    }

    /**
     * Public so it can be called on its own; every value is read through the JsonUtils helpers
     * rather than the throwing org.json getters.
     */
    public void parseLeague(JSONObject json) {
        this.mLeagueName = JsonUtils.getJsonString(json, "LeagueName");
        this.mLeagueSimpName = JsonUtils.getJsonString(json, "LeagueSimpName");
        this.mLeagueNameYue = JsonUtils.getJsonString(json, "LeagueNameYue");
        this.mLeagueSimpNameYue = JsonUtils.getJsonString(json, "LeagueSimpNameYue");
        this.mLeagueNameEn = JsonUtils.getJsonString(json, "LeagueNameEn");
        this.mLeagueSimpNameEn = JsonUtils.getJsonString(json, "LeagueSimpNameEn");
        this.mLeagueUrl = JsonUtils.getJsonString(json, "LeagueUrl");
        this.mCountryID = JsonUtils.getJsonString(json, "CountryID");
        this.mAreaID = JsonUtils.getJsonString(json, "AreaID");
        this.mLeagueType = JsonUtils.getJsonInt(json, "LeagueType");
        this.mCurrSubSeasonID = JsonUtils.getJsonString(json, "CurrSubSeasonID");
        this.mLeagueColor = JsonUtils.getJsonString(json, "LeagueColor");
        this.mSumRound = JsonUtils.getJsonInt(json, "SumRound");
        this.mCurrSeason = JsonUtils.getJsonString(json, "CurrSeason");
        this.mCurrRound = JsonUtils.getJsonString(json, "CurrRound");
        this.mUseFlag = JsonUtils.getJsonString(json, "UseFlag");

        // CupList may be absent, in which case no cup rounds are added and isCup() stays false
        // unless rounds were added earlier.
        JSONArray ja = JsonUtils.getJsonArray(json, "CupList");
        if (null != ja) {
            int size = ja.length();
            for (int i = 0; i < size; ++i) {
                // The try sits inside the loop so one bad entry is logged and skipped while the
                // remaining rounds still load.
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    CupRound cr = new CupRound();
                    cr.parse(jo);
                    this.mCupRoundList.add(cr);
                } catch (Exception e) {
                    Log.d(this.getClass(), e);
                }
            }
        }
    }

    /**
     * Each key of the object is treated as a date and its value must be a JSONArray; getJSONArray
     * throws JSONException otherwise, which propagates to parse and aborts the whole result.
     */
    private void parseScheduleArrayList(JSONObject jObj) throws JSONException {
        Iterator<?> keys = jObj.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            JSONArray ja = jObj.getJSONArray(key);

            int size = ja.length();
            MatchScheduleArray msa = new MatchScheduleArray();
            // The key string itself becomes the group's date, which is what the sort below
            // compares.
            msa.setmDate(key);

            for (int i = 0; i < size; ++i) {
                // This read is outside the try, so an element that is not a JSON object throws out
                // of the method, while a failure inside ms.parse only drops that one match.
                JSONObject jo = ja.getJSONObject(i);
                MatchSchedule ms = new MatchSchedule();
                try {
                    ms.parse(jo);
                    msa.getScheduleArray().add(ms);
                } catch (Exception e) {
                    Log.d(this.getClass(), e);
                }
            }
            // The group is added even when its array was empty or every match in it failed, so a
            // date can appear with no matches.
            this.mScheduleArrayList.add(msa);
        }

        // JSONObject key iteration order is not defined, so sorting is what gives groups a stable
        // date order.
        Collections.sort(this.mScheduleArrayList, new Comparator<MatchScheduleArray>() {
            @Override
            public int compare(MatchScheduleArray lhs, MatchScheduleArray rhs) {
                int v = 0;

                try {
                    // Plain String comparison is lexicographic, so "10" sorts before "9"; the
                    // order is chronological only when all keys share one fixed-width format.
                    v = lhs.getDate().compareTo(rhs.getDate());
                } catch (Exception e) {
                }

                return v;
            }
        });
    }

    /**
     * One round of a cup competition as listed under the league's CupList.
     */
    public static class CupRound {
        private String mGrpCount;
        private int mRoundID;
        private String mRoundName;
        private boolean mIsCurRound;

        public void parse(JSONObject json) {
            this.mGrpCount = JsonUtils.getJsonString(json, "GrpCount");
            this.mRoundID = JsonUtils.getJsonInt(json, "RoundID");
            this.mRoundName = JsonUtils.getJsonString(json, "RoundName");
            // True only when IsCurRound reads as the int 1; any other value, including 0, gives
            // false.
            this.mIsCurRound = (1 == JsonUtils.getJsonInt(json, "IsCurRound"));
        }

        public String getGrpCount() {
            return mGrpCount;
        }

        public int getRoundID() {
            return mRoundID;
        }

        public String getRoundName() {
            return mRoundName;
        }

        public boolean isCurRound() {
            return mIsCurRound;
        }
    }

    /**
     * Pairs one date key with the matches listed under it; the match list is final and is filled
     * by adding through getScheduleArray().
     */
    public static class MatchScheduleArray {
        private String mDate;
        private final ArrayList<MatchSchedule> mScheduleArray = new ArrayList<MatchSchedule>();

        public String getDate() {
            return mDate;
        }

        public void setmDate(String date) {
            this.mDate = date;
        }

        public ArrayList<MatchSchedule> getScheduleArray() {
            return mScheduleArray;
        }
    }

    /**
     * Holds one match entry from a date group; parse copies every field from the JSON object
     * through the JsonUtils helpers.
     */
    public static class MatchSchedule {
        private String mNeutralFlag;
        private String mDxpFirstHandicap;
        private String mLastSmallOdds;
        private String mGrouping;
        private int mHomeFinalGoals;
        private String mLastHomeOdds;
        private String mHomeID;
        private String mHomeRank2;
        private String mLastOdds3;
        private String mLastOdds1;
        private String mLastOdds0;
        private String mLastLargeOdds;
        private String mHomeYellowCard;
        private String mFirstAwayOdds;
        private int mAwayFinalGoals;
        private String mHomeRank;
        private String mHomeOver;
        private String mHomeName;
        private String mHomeKick;
        private String mAwayRank2;
        private String mFirstOdds3;
        private String mFirstOdds1;
        private String mFirstOdds0;
        private String mAwayRedCard;
        private String mSubSeason;
        private String mFirstSmallOdds;
        private String mAwayHalfGoals;
        private String mAsiaFirstHandicap;
        private String mAwayYellowCard;
        private String mAsiaLastHandicap;
        private int mMatchID;
        private String mLastAwayOdds;
        private String mDxpLastHandicap;
        private String mHomeWholeGoals;
        private int mMatchState;
        private String mLeagueColor;
        private String mSecondTime;
        private String mLeagueRound;
        private String mLeagueSeason;
        private String mMatchTime;
        private String mMatchInfo;
        private String mLeagueType;
        private String mFirstLargeOdds;
        private String mLeagueID;
        private String mAwayWholeGoals;
        private String mHomeRedCard;
        private String mAwayRank;
        private String mAwayOver;
        private String mAwayName;
        private String mAwayKick;
        private String mDrawCount;
        private String mAwayID;
        private String mWinCount;
        private String mLoseCount;
        private String mFirstTime;
        private String mLeagueSimpName;
        private String mHomeHalfGoals;
        private String mFirstHomeOdds;
        private int mSaleStatus;
        private boolean mSubscribeFlag;

        /**
         * Final goals, match ID, match state and sale status are read as ints, while half and
         * whole goal counts, cards and odds stay strings as returned by the helpers.
         */
        public void parse(JSONObject json) throws Exception {
            this.mNeutralFlag = JsonUtils.getJsonString(json, "NeutralFlag");
            this.mDxpFirstHandicap = JsonUtils.getJsonString(json, "DxpFirstHandicap");
            this.mLastSmallOdds = JsonUtils.getJsonString(json, "LastSmallOdds");
            this.mGrouping = JsonUtils.getJsonString(json, "Grouping");
            this.mHomeFinalGoals = JsonUtils.getJsonInt(json, "HomeFinalGoals");
            this.mLastHomeOdds = JsonUtils.getJsonString(json, "LastHomeOdds");
            this.mHomeID = JsonUtils.getJsonString(json, "HomeID");
            this.mHomeRank2 = JsonUtils.getJsonString(json, "HomeRank2");
            this.mLastOdds3 = JsonUtils.getJsonString(json, "LastOdds3");
            this.mLastOdds1 = JsonUtils.getJsonString(json, "LastOdds1");
            this.mLastOdds0 = JsonUtils.getJsonString(json, "LastOdds0");
            this.mLastLargeOdds = JsonUtils.getJsonString(json, "LastLargeOdds");
            this.mHomeYellowCard = JsonUtils.getJsonString(json, "HomeYellowCard");
            this.mFirstAwayOdds = JsonUtils.getJsonString(json, "FirstAwayOdds");
            this.mAwayFinalGoals = JsonUtils.getJsonInt(json, "AwayFinalGoals");
            this.mHomeRank = JsonUtils.getJsonString(json, "HomeRank");
            this.mHomeOver = JsonUtils.getJsonString(json, "HomeOver");
            this.mHomeName = JsonUtils.getJsonString(json, "HomeName");
            this.mHomeKick = JsonUtils.getJsonString(json, "HomeKick");
            this.mAwayRank2 = JsonUtils.getJsonString(json, "AwayRank2");
            this.mFirstOdds3 = JsonUtils.getJsonString(json, "FirstOdds3");
            this.mFirstOdds1 = JsonUtils.getJsonString(json, "FirstOdds1");
            this.mFirstOdds0 = JsonUtils.getJsonString(json, "FirstOdds0");
            this.mAwayRedCard = JsonUtils.getJsonString(json, "AwayRedCard");
            this.mSubSeason = JsonUtils.getJsonString(json, "SubSeason");
            this.mFirstSmallOdds = JsonUtils.getJsonString(json, "FirstSmallOdds");
            this.mAwayHalfGoals = JsonUtils.getJsonString(json, "AwayHalfGoals");
            this.mAsiaFirstHandicap = JsonUtils.getJsonString(json, "AsiaFirstHandicap");
            this.mAwayYellowCard = JsonUtils.getJsonString(json, "AwayYellowCard");
            this.mAsiaLastHandicap = JsonUtils.getJsonString(json, "AsiaLastHandicap");
            this.mMatchID = JsonUtils.getJsonInt(json, "MatchID");
            this.mLastAwayOdds = JsonUtils.getJsonString(json, "LastAwayOdds");
            this.mDxpLastHandicap = JsonUtils.getJsonString(json, "DxpLastHandicap");
            this.mHomeWholeGoals = JsonUtils.getJsonString(json, "HomeWholeGoals");
            this.mMatchState = JsonUtils.getJsonInt(json, "MatchState");
            this.mLeagueColor = JsonUtils.getJsonString(json, "LeagueColor");
            this.mSecondTime = JsonUtils.getJsonString(json, "SecondTime");
            this.mLeagueRound = JsonUtils.getJsonString(json, "LeagueRound");
            this.mLeagueSeason = JsonUtils.getJsonString(json, "LeagueSeason");
            this.mMatchTime = JsonUtils.getJsonString(json, "MatchTime");
            this.mMatchInfo = JsonUtils.getJsonString(json, "MatchInfo");
            this.mLeagueType = JsonUtils.getJsonString(json, "LeagueType");
            this.mFirstLargeOdds = JsonUtils.getJsonString(json, "FirstLargeOdds");
            this.mLeagueID = JsonUtils.getJsonString(json, "LeagueID");
            this.mAwayWholeGoals = JsonUtils.getJsonString(json, "AwayWholeGoals");
            this.mHomeRedCard = JsonUtils.getJsonString(json, "HomeRedCard");
            this.mAwayRank = JsonUtils.getJsonString(json, "AwayRank");
            this.mAwayOver = JsonUtils.getJsonString(json, "AwayOver");
            this.mAwayName = JsonUtils.getJsonString(json, "AwayName");
            this.mAwayKick = JsonUtils.getJsonString(json, "AwayKick");
            this.mDrawCount = JsonUtils.getJsonString(json, "DrawCount");
            this.mAwayID = JsonUtils.getJsonString(json, "AwayID");
            this.mWinCount = JsonUtils.getJsonString(json, "WinCount");
            this.mLoseCount = JsonUtils.getJsonString(json, "LoseCount");
            this.mFirstTime = JsonUtils.getJsonString(json, "FirstTime");
            this.mLeagueSimpName = JsonUtils.getJsonString(json, "LeagueSimpName");
            this.mHomeHalfGoals = JsonUtils.getJsonString(json, "HomeHalfGoals");
            this.mFirstHomeOdds = JsonUtils.getJsonString(json, "FirstHomeOdds");
            this.mSaleStatus = JsonUtils.getJsonInt(json, "SaleStatus");
            // True only when SubscribeFlag reads as the int 1.
            this.mSubscribeFlag = (1 == JsonUtils.getJsonInt(json, "SubscribeFlag"));

        }

        public String getNeutralFlag() {
            return mNeutralFlag;
        }

        public String getDxpFirstHandicap() {
            return mDxpFirstHandicap;
        }

        public String getLastSmallOdds() {
            return mLastSmallOdds;
        }

        public String getGrouping() {
            return mGrouping;
        }

        public int getHomeFinalGoals() {
            return mHomeFinalGoals;
        }

        public String getLastHomeOdds() {
            return mLastHomeOdds;
        }

        public String getHomeID() {
            return mHomeID;
        }

        public String getHomeRank2() {
            return mHomeRank2;
        }

        public String getLastOdds3() {
            return mLastOdds3;
        }

        public String getLastOdds1() {
            return mLastOdds1;
        }

        public String getLastOdds0() {
            return mLastOdds0;
        }

        public String getLastLargeOdds() {
            return mLastLargeOdds;
        }

        public String getHomeYellowCard() {
            return mHomeYellowCard;
        }

        public String getFirstAwayOdds() {
            return mFirstAwayOdds;
        }

        public int getAwayFinalGoals() {
            return mAwayFinalGoals;
        }

        public String getHomeRank() {
            return mHomeRank;
        }

        public String getHomeOver() {
            return mHomeOver;
        }

        public String getHomeName() {
            return mHomeName;
        }

        public String getHomeKick() {
            return mHomeKick;
        }

        public String getAwayRank2() {
            return mAwayRank2;
        }

        public String getFirstOdds3() {
            return mFirstOdds3;
        }

        public String getFirstOdds1() {
            return mFirstOdds1;
        }

        public String getFirstOdds0() {
            return mFirstOdds0;
        }

        public String getAwayRedCard() {
            return mAwayRedCard;
        }

        public String getSubSeason() {
            return mSubSeason;
        }

        public String getFirstSmallOdds() {
            return mFirstSmallOdds;
        }

        public String getAwayHalfGoals() {
            return mAwayHalfGoals;
        }

        public String getAsiaFirstHandicap() {
            return mAsiaFirstHandicap;
        }

        public String getAwayYellowCard() {
            return mAwayYellowCard;
        }

        public String getAsiaLastHandicap() {
            return mAsiaLastHandicap;
        }

        public int getMatchID() {
            return mMatchID;
        }

        public String getLastAwayOdds() {
            return mLastAwayOdds;
        }

        public String getDxpLastHandicap() {
            return mDxpLastHandicap;
        }

        public String getHomeWholeGoals() {
            return mHomeWholeGoals;
        }

        public int getMatchState() {
            return mMatchState;
        }

        public String getLeagueColor() {
            return mLeagueColor;
        }

        public String getSecondTime() {
            return mSecondTime;
        }

        public String getLeagueRound() {
            return mLeagueRound;
        }

        public String getLeagueSeason() {
            return mLeagueSeason;
        }

        public String getMatchTime() {
            return mMatchTime;
        }

        public String getMatchInfo() {
            return mMatchInfo;
        }

        public String getLeagueType() {
            return mLeagueType;
        }

        public String getFirstLargeOdds() {
            return mFirstLargeOdds;
        }

        public String getLeagueID() {
            return mLeagueID;
        }

        public String getAwayWholeGoals() {
            return mAwayWholeGoals;
        }

        public String getHomeRedCard() {
            return mHomeRedCard;
        }

        public String getAwayRank() {
            return mAwayRank;
        }

        public String getAwayOver() {
            return mAwayOver;
        }

        public String getAwayName() {
            return mAwayName;
        }

        public String getAwayKick() {
            return mAwayKick;
        }

        public String getDrawCount() {
            return mDrawCount;
        }

        public String getAwayID() {
            return mAwayID;
        }

        public String getWinCount() {
            return mWinCount;
        }

        public String getLoseCount() {
            return mLoseCount;
        }

        public String getFirstTime() {
            return mFirstTime;
        }

        public String getLeagueSimpName() {
            return mLeagueSimpName;
        }

        public String getHomeHalfGoals() {
            return mHomeHalfGoals;
        }

        public String getFirstHomeOdds() {
            return mFirstHomeOdds;
        }

        public int getSaleStatus() {
            return mSaleStatus;
        }

        /**
         * The only setter in this class; it changes this in-memory object alone and is overwritten
         * if parse runs again on the same instance.
         */
        public void setSubscribeFlag(boolean flag) {
            this.mSubscribeFlag = flag;
        }

        public boolean isSubscribeFlag() {
            return this.mSubscribeFlag;
        }
    }
}
