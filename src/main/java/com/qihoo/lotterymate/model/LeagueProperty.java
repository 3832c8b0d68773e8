package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;

public class LeagueProperty implements IModel, Serializable {

    /**
     * Kept fixed so instances serialized before a field change can still be read back.
     */
    private static final long serialVersionUID = -1167038847355712085L;

    /** 联赛 */
    public static final int LEAGUE_TYPE_LEAGUE = 1;
    /** 杯赛 */
    public static final int LEAGUE_TYPE_CUP = 2;

    /** id of the area to which the tournament belongs */
    @JSONField(name = "AreaID")
    private String areaID = "0";

    /** id of the country to which the tournament belongs */
    @JSONField(name = "CountryID")
    private String countryID = "0";

    /** name of the country to which the tournament belongs */
    @JSONField(name = "CountryName")
    private String countryName = "";

    /** short name of the country to which the tournament belongs */
    @JSONField(name = "CountrySimpName")
    private String countrySimpleName = "";

    /** type of tournament */
    @JSONField(name = "LeagueType")
    private String leagueType = "0";

    /** id of the tournament */
    @JSONField(name = "LeagueID")
    private String leagueID = "0";

    /** name of the tournament */
    @JSONField(name = "LeagueName")
    private String leagueName = "";

    /** short name of the tournament */
    @JSONField(name = "LeagueSimpName")
    private String leagueSimpleName = "";

    /** id of the current sub season */
    @JSONField(name = "CurrSubSeasonID")
    private String curSubSeasonID = "0";

    /** 是否售卖 */
    private boolean isSale = true;

    public LeagueProperty() {

    }

    public String getAreaID() {
        return areaID;
    }

    public void setAreaID(String areaID) {
        this.areaID = areaID;
    }

    public String getCountryID() {
        return countryID;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountrySimpleName() {
        return countrySimpleName;
    }

    public void setCountrySimpleName(String countrySimpleName) {
        this.countrySimpleName = countrySimpleName;
    }

    public String getLeagueType() {
        return leagueType;
    }

    public void setLeagueType(String leagueType) {
        this.leagueType = leagueType;
    }

    public String getLeagueID() {
        return leagueID;
    }

    public void setLeagueID(String leagueID) {
        this.leagueID = leagueID;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getLeagueSimpleName() {
        return leagueSimpleName;
    }

    public void setLeagueSimpleName(String leagueSimpleName) {
        this.leagueSimpleName = leagueSimpleName;
    }

    public String getCurSubSeasonID() {
        return curSubSeasonID;
    }

    public void setCurSubSeasonID(String curSubSeasonID) {
        this.curSubSeasonID = curSubSeasonID;
    }

    public boolean isSale() {
        return isSale;
    }

    public void setSale(boolean isSale) {
        this.isSale = isSale;
    }

}
