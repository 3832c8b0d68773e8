/*
 * Immutable value key built from a team id, a league flag and a home/away flag. equals and
 * hashCode use the same three fields, so two keys with equal fields find the same entry in a hash
 * map.
 */
package com.qihoo.lotterymate.match.model.old;

public final class RecordKey
{
	
	/**
	 * 球队ID
	 */
	private final int mTeamId;
	
	/**
	 * 联赛标识
	 */
	private final int mLeaugeFlag;
	
	/**
	 * 主场/客场
	 */
	private final int mPlaceFlag;

	public RecordKey (int teamId,int leagueFlag,int placeFlag)
	{
		mTeamId = teamId;
		mLeaugeFlag = leagueFlag;
		mPlaceFlag = placeFlag;
	}
	
	/**
	 * 返回球队ID
	 * 
	 * @return
	 */
	public int getTeamId()
	{
		return mTeamId;
	}
	
	/**
	 * 返回联赛标识
	 * 
	 * @return
	 */
	public int getLeaugeFlag()
	{
		return mLeaugeFlag;
	}
	
	/**
	 * 返回主场/客场标识
	 * 
	 * @return
	 */
	public int getPlaceFlag()
	{
		return mPlaceFlag;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mLeaugeFlag;
		result = prime * result + mPlaceFlag;
		result = prime * result + mTeamId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class check; a key only ever equals another RecordKey.
		if (getClass() != obj.getClass())
			return false;
		RecordKey other = (RecordKey) obj;
		if (mLeaugeFlag != other.mLeaugeFlag)
			return false;
		if (mPlaceFlag != other.mPlaceFlag)
			return false;
		if (mTeamId != other.mTeamId)
			return false;
		return true;
	}
	
	
}
