/*
 * Counts of five actions on one message, keyed by smsID.
 */
package com.meltalia.statistics;

public class OperateItem
{
    public int smsID;
    public int jumpTimes;
    public int emailTimes;
    public int collectionTimes;
    public int copyTimes;
    public int smsTimes;
}
