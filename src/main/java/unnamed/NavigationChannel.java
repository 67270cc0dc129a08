package unnamed;

/**
 * The engine's navigation channel, on which the initial route goes to Dart.
 */
public final class NavigationChannel {

  public final ChannelBridge channel;

  public NavigationChannel(DartExecutor messenger) {
    this.channel = new ChannelBridge(messenger, "flutter/navigation");
  }
}
