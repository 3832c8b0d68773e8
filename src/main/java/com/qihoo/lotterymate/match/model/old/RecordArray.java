/*
 * Collects one team's past matches as BattleExpandItem rows and keeps running win, draw and loss
 * counts in step with that list. parse reads each JSON match through parseMatchInfo and passes it
 * to add, which stores it and tallies it when both final scores are known. sort orders the rows by
 * their trimmed time text, and limit then keeps only the first N rows and takes the dropped ones
 * back out of the counts. Calling sort before limit decides which rows survive the cut.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.model.old.adapteritem.BattleExpandItem;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordArray 
{
	
	/**
	 * 历史战绩的字段名
	 */
	private static final String MATCH_TIME = "matchTime";
	private static final String LEAGUE = "league";
	private static final String MATCH_ID = "matchId";
	private static final String AWAY_FINAL_GOALS = "awayFinalGoals";
	private static final String HOME_FINAL_GOALS = "homeFinalGoals";
	private static final String AWAY_HALF_GOALS = "awayHalfGoals";
	private static final String HOME_HALF_GOALS = "homeHalfGoals";
	private static final String AWAY_ID = "awayId";
	private static final String HOME_ID = "homeId";
	private static final String AWAY_NAME = "awayName";
	private static final String HOME_NAME = "homeName";
	
	/**
	 * Team text that add and limit compare with each row's left team text, to decide from which
	 * side a result is counted.
	 */
	private final String mTeam;
	/**
	 * Counters change only in add and limit, so they match mBattles only when the list is changed
	 * through this class.
	 */
	private int win = 0;
	private int draw = 0;
	private int lose = 0;
	

	/**
	 * Rows in insertion order until sort is called; the list object itself is never replaced.
	 */
	private final ArrayList<BattleExpandItem> mBattles = new ArrayList<BattleExpandItem>();;
	
	
	public RecordArray(String team)
	{
		this.mTeam = team;
	}
	
	/**
	 * A null battle is ignored. A battle with a negative final score, as parseMatchInfo sets when
	 * a goal field is missing, is stored but not counted.
	 */
	public void add(BattleExpandItem battle)
	{
		if (null == battle)
		{
			return;
		}
		
		mBattles.add(battle);
		
		/* 统计数据 */
		if (battle.getLeftFinalScore() >= 0 && battle.getRightFinalScore() >= 0)
		{
			
			// symbol gives -1 when the left side scored more, 0 on a draw and 1 when the right
			// side scored more.
			int s = symbol(battle.getLeftFinalScore(),battle.getRightFinalScore());
			
			// When the tracked team is not the left team, the sign flips so that -1 still means
			// the tracked team won. For example, a 1:3 score with the team on the right gives 1,
			// flipped to -1, and counts as a win. A team that matches neither side is counted as
			// the right side.
			if (!mTeam.equals(battle.getLeftTeam().toString()))
			{
				s = -s;
			}
			
			// Any value other than -1 or 0 is 1 here, so the default branch counts a loss.
			switch (s)
			{
			case -1:
				win ++;
				break;
			case 0:
				draw ++;
				break;
			default:
				lose ++;
				break;
			}
		}
		
	}
	
	
	/*获取战绩的球队名*/
	public String getTeam()
	{
		return mTeam;
	}
	
	
	/**
	 * 获取数量
	 * @return
	 */
	public int getCount()
	{
		return mBattles.size();
	}
	
	/**
	 * 获取胜的场数
	 * @return
	 */
	public int getWin()
	{
		return win;
	}

	/**
	 * 获取平的场数
	 * @return
	 */
	public int getDraw()
	{
		return draw;
	}
	
	/**
	 * 获取负的场数
	 * @return
	 */
	public int getLose()
	{
		return lose;
	}
	
	
	/**
	 * 战绩数组
	 * @return
	 */
	public ArrayList<BattleExpandItem> getList()
	{
		// Returns the internal list itself, so a caller that adds or removes rows through it
		// leaves win, draw and lose unchanged.
		return mBattles;
	}
	
	
	/**
	 * 返回战绩数组的大小
	 * @return
	 */
	public int size()
	{
		return mBattles.size();
	}
	
	
	/**
	 * 解析战绩
	 * 
	 * @param jsonArrayHomeMatchList 战绩的Array
	 * @param ID
	 * @param type
	 */
	public void parse(JSONArray jsonArrayHomeMatchList,int ID,int type)
	{
		// The array must not be null. An element that is not a JSON object throws inside the loop,
		// is printed, and is skipped, so the remaining matches are still read.
		for (int i = 0 ; i<jsonArrayHomeMatchList.length() ; i++)
		{
			JSONObject jsonObjectMatchInfo;
			try 
			{
				jsonObjectMatchInfo = jsonArrayHomeMatchList.getJSONObject(i);
				// ID is compared with each match's home and away ids to choose which team name is
				// highlighted.
				BattleExpandItem info = parseMatchInfo(jsonObjectMatchInfo,ID,type);
				add(info);
				
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回一个比赛的信息
	 * @param jsonObjectMatchInfo
	 * @param matchId
	 * @param type
	 * @return
	 */
	private BattleExpandItem parseMatchInfo(JSONObject jsonObjectMatchInfo,int matchId,int type)
	{
		if(jsonObjectMatchInfo == null)
		{
			return null;
		}
		
		BattleExpandItem info = new BattleExpandItem(type);
		info.setMatchId(JsonUtils.getJsonInt(jsonObjectMatchInfo, MATCH_ID));			// 赛事ID
		info.setLeague(JsonUtils.getJsonString(jsonObjectMatchInfo, LEAGUE));			// 联赛名称
		
		String time = JsonUtils.getJsonString(jsonObjectMatchInfo, MATCH_TIME);
		// Keeps only the last 8 characters of the time text; for example, an 11-character value
		// "ABCDEFGHIJK" becomes "DEFGHIJK". sort later compares these trimmed strings.
		if(time.length()>8)
		{
			time = time.substring(time.length()-8);
		}
		info.setTime(time);			// 比赛时间
		
		
		int home = JsonUtils.getJsonInt(jsonObjectMatchInfo, HOME_ID);					// 主队ID
		int away = JsonUtils.getJsonInt(jsonObjectMatchInfo, AWAY_ID);					// 客队ID
		
		
		info.setLeftTeam( JsonUtils.getJsonString(jsonObjectMatchInfo, HOME_NAME));	// 主队名称
		info.setRightTeam(JsonUtils.getJsonString(jsonObjectMatchInfo, AWAY_NAME));	// 客队名称
		
		// Home is checked first, so if the id equals both ids, only the left name is coloured. If
		// it equals neither, no name is coloured and no colour name is set.
		if(matchId == home)
		{
			info.setLeftTeam(CommonUtils.setSubStrColor(info.getLeftTeam().toString(),CommonUtils.getResColor(R.color.textcolor_red)));
			info.setColorName(info.getLeftTeam().toString());
		}
		else if(matchId == away)
		{
			info.setRightTeam(CommonUtils.setSubStrColor(info.getRightTeam().toString(), CommonUtils.getResColor(R.color.textcolor_red)));
			info.setColorName(info.getRightTeam().toString());
		}
		
		// -1 marks a missing goal count; add and the score text below both test for values of 0 or
		// more.
		info.setLeftFinalScore(JsonUtils.getJsonInt(jsonObjectMatchInfo, HOME_FINAL_GOALS,-1));	// 主队完场进球
		info.setLeftHalfScore(JsonUtils.getJsonInt(jsonObjectMatchInfo, HOME_HALF_GOALS,-1)); 	// 主队半场进球	
		info.setRightFinalScore(JsonUtils.getJsonInt(jsonObjectMatchInfo, AWAY_FINAL_GOALS,-1));	// 客队完场进球
		info.setRightHalfScore(JsonUtils.getJsonInt(jsonObjectMatchInfo, AWAY_HALF_GOALS,-1));	// 客队半场进球
		
		
		if(info.getLeftFinalScore() >= 0 && info.getRightFinalScore() >= 0)
		{
			// Final scores of 2 and 1 give the text "2:1". If either side is missing, the text is
			// "vs".
			info.setScore(info.getLeftFinalScore()+":"+info.getRightFinalScore());
		}
		else
		{
			info.setScore("vs");
		}
		
		return info;
	}

	
	/**
	 * 按照比赛时间对战绩进行排序
	 * 
	 * @param asc 是否升序
	 */
	public void sort(final boolean asc) 
	{
		// Collections.sort is stable, so rows with equal time text keep their current relative
		// order.
		Collections.sort(mBattles, new Comparator<BattleExpandItem>() 
		{
			@Override
			public int compare(BattleExpandItem lhs, BattleExpandItem rhs)
			{
				int result = 0;
				
				
				try 
				{
					String lTime = lhs.getTime();
					String rTime = rhs.getTime();
					// Plain lexicographic comparison of the trimmed time strings; descending order
					// negates the result.
					result = lTime.compareTo(rTime);
					
					
					if(!asc)
					{
						result = - result;
					}
					
					
				}
				catch (Exception e)
				{
					// An exception, such as a null time on either row, makes the pair compare as
					// equal instead of aborting the sort.
					result = 0;
				}
				
				return result;
			}
        });
	}

	
	
	
	/**
	 * 将多余的纪录设法掉
	 * 
	 * @param left 保留前面的条数
	 */
	public void limit(final int left)
	{
		// Zero or a negative count empties the list and resets all three counters.
		if (left<1)
		{
			mBattles.clear();
			win = 0;
			draw = 0;
			lose = 0;
		}
		else if (left < mBattles.size())
		{
			// For example, 12 rows with left 10 gives a count of 2.
			int count = mBattles.size()- left;
			
			for (int i = 0 ;i < count ; i++)
			{
				// Each removal shifts the next row into index left, so removing at the same index
				// count times keeps exactly the first left rows.
				BattleExpandItem battle = mBattles.remove(left);
				
				/* 统计数据 */
				if (battle.getLeftFinalScore() >= 0 && battle.getRightFinalScore() >= 0)
				{
					int s = symbol(battle.getLeftFinalScore(),battle.getRightFinalScore());
					
					if (!mTeam.equals(battle.getLeftTeam().toString()))
					{
						s = -s;
					}
					
					switch (s)
					{
					case -1:
						win --;
						break;
					case 0:
						draw --;
						break;
					default:
						lose --;
						break;
					}
				}

			}
		}
		
	}
	
	/**
	 * 计算两个数字的符合
	 * 
	 * @param left
	 * @param right
	 * @return
	 */
	private int symbol(int left,int right)
	{
		
		// For example, symbol(3, 1) is -1, symbol(2, 2) is 0 and symbol(0, 1) is 1.
		return left>right?-1:(left==right?0:1);
		
	}

	
}
