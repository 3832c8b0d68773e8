package com.qihoo.lotterymate.model;

import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.io.Serializable;

/**
 * 球场: one row of the fields database (FieldsDB), or a name the user typed (data type 1).
 * Saved in the field search record, so it is Serializable.
 */
public class Field implements Serializable, BaseRecyclerItem {

    private String id;
    private String tel;
    private String province;
    private String provId;
    private String city;
    private String cityId;
    private String name;
    private String area;
    private String addr;
    private double longitude;
    private double latitude;
    /**
     * Metres from the position of the query; 0 when the query had none.
     */
    private double distance;
    private String distanceStr;
    /**
     * 0 a search result, 1 a field the user adds by name, 2 a search record.
     */
    private int dataType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvId() {
        return provId;
    }

    public void setProvId(String provId) {
        this.provId = provId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDistanceStr() {
        return distanceStr;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public int getDataType() {
        return dataType;
    }
}
