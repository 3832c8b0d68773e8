/*
 * Parses a top-scorer ranking response by hand into three lists: all, home and away rankings, read
 * from keys AllRank, HomeRank and AwayRank. parse(String) fills the lists of this same instance
 * and returns it, or returns null when the outer step throws. Each list entry is a TopShooter
 * built from one JSON object, and a bad entry is logged and skipped without stopping the rest.
 */
package com.qihoo.lotterymate.model;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 射手榜的model。
 */
public class TopShooterModel implements ImodelManualParse{
    /**
     * The lists are final and never cleared, so calling parse twice on one instance appends the
     * second result after the first.
     */
    private final ArrayList<TopShooter> mAllRankList = new ArrayList<>();
    private final ArrayList<TopShooter> mHomeRankList = new ArrayList<>();
    private final ArrayList<TopShooter> mAwayRankList = new ArrayList<>();

    public ArrayList<TopShooter> getAllRankList(){
        return mAllRankList;
    }

    public ArrayList<TopShooter> getHomeRankList(){
        return mHomeRankList;
    }

    public ArrayList<TopShooter> getAwayRankList(){
        return mAwayRankList;
    }

    @Override
    public IModel parse(String jsonString) {
        Log.d(getClass(), jsonString);
        // The receiver itself is returned, not a new model. On failure it becomes null, though
        // entries already added to the lists before the exception stay in them.
        TopShooterModel instance = this;
        try {
            JSONObject json = new JSONObject(jsonString);

            JSONArray ja = JsonUtils.getJsonArray(json, "AllRank");
            parse(mAllRankList, ja);

            ja = JsonUtils.getJsonArray(json, "HomeRank");
            parse(mHomeRankList, ja);

            ja = JsonUtils.getJsonArray(json, "AwayRank");
            parse(mAwayRankList, ja);
        }catch (Exception e){
            Log.d(getClass(), e);
            instance = null;
        }
        return instance;
    }

    private void parse(ArrayList<TopShooter> list, JSONArray ja){
        // A null list or array is skipped silently, leaving that ranking empty.
        if(list != null && ja != null){
            int size = ja.length();
            for(int i = 0 ;i < size; i ++){
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    TopShooter ts = new TopShooter();
                    // ts is added only after parse returns, so an entry that throws midway never
                    // reaches the list.
                    ts.parse(jo);
                    list.add(ts);
                } catch (Exception e) {
                    Log.d(getClass(), e);
                }
            }
        }
    }




    public static class TopShooter{
        private String mTeamID;
        private String mPlayerID;
        private String mAllScore;
        private String mHomeScore;
        private String mAwayScore;
        private String mPlayerName;
        private String mNationality;
        private String mTeamName;
        private String mKickScore;
        private int mRank;
        public TopShooter(){}

        public void parse(JSONObject json){
            mTeamID = JsonUtils.getJsonString(json, "TeamID");
            mPlayerID = JsonUtils.getJsonString(json, "PlayerID");
            mAllScore = JsonUtils.getJsonString(json, "AllScore");
            mHomeScore = JsonUtils.getJsonString(json, "HomeScore");
            mAwayScore = JsonUtils.getJsonString(json, "AwayScore");
            // trim() runs on the returned value, so if getJsonString yields null here the call
            // throws and the caller drops this entry.
            mPlayerName = JsonUtils.getJsonString(json, "PlayerName").trim();
            mNationality = JsonUtils.getJsonString(json, "Nationality");
            mTeamName = JsonUtils.getJsonString(json, "TeamName").trim();
            mKickScore = JsonUtils.getJsonString(json, "KickScore");
            // Rank is the only numeric field, and the scores stay strings exactly as sent.
            mRank = JsonUtils.getJsonInt(json, "Rank");
        }


        public String getTeamID() {
            return mTeamID;
        }



        public String getPlayerID() {
            return mPlayerID;
        }

        public String getAllScore() {
            return mAllScore;
        }


        public String getHomeScore() {
            return mHomeScore;
        }

        public String getAwayScore() {
            return mAwayScore;
        }

        public String getPlayerName() {
            return mPlayerName;
        }



        public String getNationality() {
            return mNationality;
        }

        public String getTeamName() {
            return mTeamName;
        }

        public String getKickScore() {
            return mKickScore;
        }

        public int getRank(){
            return mRank;
        }

    }
}
