package com.evdelix.channel_base.channel;

/**
 * The channel side that ChannelPayManager is joined to.
 */
public interface IChannelApi {
}
