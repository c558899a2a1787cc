package com.brivetor.player.ui.adapter;

public class TvChannelListAdapter  {
}
