package com.pellerex.homi.model.world;

/**
 * UserMoodBean 的数据 (payload type of UserMoodBean).
 */
public class TimeMoodBean {

}
