/*
 * Declares three nested enums with no logic or state: kinds of system event, layout identifiers
 * and kinds of data request.
 */
package app.client.player.main;

public class AppEnums
{

	public enum SystemEvent {
		ignore, triggerReload, triggerLogout, motd
	}


	public enum LayoutId {
		layout_clock,
		layout_usebackdrop,
		layout_categorybackgrounds,
		layout_text,
		layout_recycler,
		layout_episode,
		layout_container,
		layout_title,
		layout_trailer,
		layout_logo,
		layout_poster,
		layout_scroll,
		layout_adapter,
		layout_image,
		layout_logout,
		layout_search,
		layout_sortorder,
		layout_rating,
		layout_newepg,
		layout_frame,
		layout_switch,
		layout_tv,
		layout_vod,
		layout_searchall,
		layout_series,
		layout_sports,
		layout_settings,
		layout_reload,
		layout_multi,
		layout_favs,
		layout_catchup,
		/**
		 * Two constants share this line; each constant's ordinal follows declaration order, so
		 * inserting a value shifts the ordinals of every later one.
		 */
		layout_motd, layout_vpn
	}

	public enum DataRequest
	{
		VOD_CATEGORIES,
		VOD_STREAMS,
		VOD_INFO,
		SERIES_CATEGORIES,
		SERIES,
		SERIES_INFO,
		TV_CATEGORIES,
		TV_EPG,
		TV_LIVE_STREAMS,
		CATCHUP_DATA_TABLE,
		LOAD_USER,
		SERIES_GENRES,
		CHECK_ALL_DATA,
		CATCHUP_TV_CATEGORIES,
		CATCHUP_TV_STREAMS,
		TV_FROM_DB_EPG,
		WIPE_REBUILD_DB,
		LOAD_GENRES,
		VOD_STREAMS_GENRES,
		REMOTE_CONFIG,
		CHECK_YOUTUBE_LINK,
		REPLACE_APP,
		FAVOURITES_VOD,
		FAVOURITES_TV,
		FAVOURITES_SERIES,
		GET_STREAM_POSITION,
		SET_STREAM_POSITION,
		CHECK_URL,
		GET_VPN_DATA,
		GET_VPN_CONFIG,
		PROPAGATE_VPN_DETAILS,
		SEARCH_ALL,
		RETRIEVE_SINGLE_SERIES,
		RETRIEVE_SINGLE_CHANNEL,
		LOAD_IMAGE
	}

}
