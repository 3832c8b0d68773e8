/*
 * Holds one company's opening and latest odds figures, bound from JSON by fastjson, where the two
 * outer slots use home and away keys and the middle slot takes the handicap. Most setters store
 * their argument as given. The latest probability and Kelly setters for slots 3 and 0 substitute
 * the opening value for a zero, so they depend on the opening setter having run first. The
 * middle-slot latest figures and the latest odds have no such fallback.
 */
package com.qihoo.lotterymate.match.model.odds;

import com.alibaba.fastjson.annotation.JSONField;

public class OddsAsia {
	
	@JSONField(name="gcId")
	String id;
	@JSONField(name="name")
	String name;
	// 即时赔率
	@JSONField(name="homeOddsTrend")
	int odds3Trend;
	int odds1Trend;
	@JSONField(name="awayOddsTrend")
	int odds0Trend;

	// 初赔
	@JSONField(name="firstHomeOdds")
	double firstOdds3;
	/**
	 * The opening handicap is stored in the middle odds slot, so getFirstOdds1 returns a handicap
	 * rather than a price.
	 */
	@JSONField(name="firstHandicap")
	double firstOdds1;
	@JSONField(name="firstAwayOdds")
	double firstOdds0;
	/**
	 * The opening rate is bound from the fOdds key and stored unscaled.
	 */
	@JSONField(name="fOdds")
	double firstReturnRate;
	@JSONField(name="fpanlu3")
	double firstProbability3;
	double firstProbability1;
	@JSONField(name="fpanlu0")
	double firstProbability0;
	@JSONField(name="fkelly3")
	double firstKelly3;
	double firstKelly1;
	@JSONField(name="fkelly0")
	double firstKelly0;
	
	// 即赔
	@JSONField(name="lastHomeOdds")
	double lastOdds3;
	/**
	 * The latest handicap likewise lands in lastOdds1.
	 */
	@JSONField(name="lastHandicap")
	double lastOdds1;
	@JSONField(name="lastAwayOdds")
	double lastOdds0;
	@JSONField(name="lOdds")
	double lastReturnRate;
	@JSONField(name="lpanlu3")
	double lastProbability3;
	double lastProbability1;
	@JSONField(name="lpanlu0")
	double lastProbability0;
	@JSONField(name="lkelly3")
	double lastKelly3;
	double lastKelly1;
	@JSONField(name="lkelly0")
	double lastKelly0;
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirstOdds3(double firstOdds3) {
		this.firstOdds3 = firstOdds3;
	}

	public void setFirstOdds1(double firstOdds1) {
		this.firstOdds1 = firstOdds1;
	}

	public void setFirstOdds0(double firstOdds0) {
		this.firstOdds0 = firstOdds0;
	}

	public void setFirstReturnRate(double firstReturnRate) {
		this.firstReturnRate = firstReturnRate;
	}

	/**
	 * Latest odds keep a zero as given, with no fallback to the opening odds.
	 */
	public void setLastOdds3(double lastOdds3) {
		this.lastOdds3 = lastOdds3;
	}

	public void setLastOdds1(double lastOdds1) {
		this.lastOdds1 = lastOdds1;
	}

	public void setLastOdds0(double lastOdds0) {
		this.lastOdds0 = lastOdds0;
	}

	public void setLastReturnRate(double lastReturnRate) {
		this.lastReturnRate = lastReturnRate;
	}

	public void setOdds3Trend(int odds3Trend) {
		this.odds3Trend = odds3Trend;
	}

	public void setOdds0Trend(int odds0Trend) {
		this.odds0Trend = odds0Trend;
	}

	public void setFirstProbability3(double firstProbability3) {
		this.firstProbability3 = firstProbability3;
	}

	public void setFirstProbability0(double firstProbability0) {
		this.firstProbability0 = firstProbability0;
	}

	/**
	 * A zero is replaced by the opening value: with firstProbability3 at 0.48,
	 * setLastProbability3(0) stores 0.48. If this runs before setFirstProbability3, the fallback
	 * reads the default 0 instead.
	 */
	public void setLastProbability3(double lastProbability3) {
		this.lastProbability3 = lastProbability3 == 0 ? getFirstProbability3() : lastProbability3;
	}

	public void setLastProbability0(double lastProbability0) {
		this.lastProbability0 = lastProbability0 == 0 ? getFirstProbability0() : lastProbability0;
	}

	public void setFirstKelly3(double firstKelly3) {
		this.firstKelly3 = firstKelly3;
	}

	public void setFirstKelly0(double firstKelly0) {
		this.firstKelly0 = firstKelly0;
	}

	/**
	 * Same zero fallback as the probabilities: firstKelly3 at 0.95 and setLastKelly3(0) give 0.95,
	 * and the opening Kelly has to be set first.
	 */
	public void setLastKelly3(double lastKelly3) {
		this.lastKelly3 = lastKelly3 == 0 ? getFirstKelly3() : lastKelly3;
	}

	public void setLastKelly0(double lastKelly0) {
		this.lastKelly0 = lastKelly0 == 0 ? getFirstKelly0() : lastKelly0;
	}

	public void setOdds1Trend(int odds1Trend) {
		this.odds1Trend = odds1Trend;
	}

	public void setFirstProbability1(double firstProbability1) {
		this.firstProbability1 = firstProbability1;
	}

	/**
	 * Unlike slots 3 and 0, the middle-slot latest probability and Kelly keep a zero as given.
	 */
	public void setLastProbability1(double lastProbability1) {
		this.lastProbability1 = lastProbability1;
	}

	public void setFirstKelly1(double firstKelly1) {
		this.firstKelly1 = firstKelly1;
	}

	public void setLastKelly1(double lastKelly1) {
		this.lastKelly1 = lastKelly1;
	}

	public double getFirstOdds3() {
		return firstOdds3;
	}

	public double getFirstOdds1() {
		return firstOdds1;
	}

	public double getFirstOdds0() {
		return firstOdds0;
	}

	public double getLastOdds3() {
		return lastOdds3;
	}

	public double getLastOdds1() {
		return lastOdds1;
	}

	public double getLastOdds0() {
		return lastOdds0;
	}

	public int getOdds3Trend() {
		return odds3Trend;
	}

	public int getOdds1Trend() {
		return odds1Trend;
	}

	public int getOdds0Trend() {
		return odds0Trend;
	}

	public double getFirstReturnRate() {
		return firstReturnRate;
	}

	public double getLastReturnRate() {
		return lastReturnRate;
	}

	public double getFirstProbability3() {
		return firstProbability3;
	}

	public double getFirstProbability1() {
		return firstProbability1;
	}

	public double getFirstProbability0() {
		return firstProbability0;
	}

	public double getLastProbability3() {
		return lastProbability3;
	}

	public double getLastProbability1() {
		return lastProbability1;
	}

	public double getLastProbability0() {
		return lastProbability0;
	}

	public double getFirstKelly3() {
		return firstKelly3;
	}

	public double getFirstKelly1() {
		return firstKelly1;
	}

	public double getFirstKelly0() {
		return firstKelly0;
	}

	public double getLastKelly3() {
		return lastKelly3;
	}

	public double getLastKelly1() {
		return lastKelly1;
	}

	public double getLastKelly0() {
		return lastKelly0;
	}
	
}
