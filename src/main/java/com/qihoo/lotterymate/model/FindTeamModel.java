/*
 * Reuses the paged team search result as the find-team response, unchanged.
 */
package com.qihoo.lotterymate.model;

public class FindTeamModel extends FootballSearchList {
}
