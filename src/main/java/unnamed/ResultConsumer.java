package unnamed;

import java.util.function.Consumer;

/**
 * The outcome of a restart that no caller waits for: kind 1 logs the error message, kind 0 drops
 * the status.
 */
public final class ResultConsumer implements Consumer {

  public final int kind;

  public ResultConsumer(int kind) {
    this.kind = kind;
  }

  @Override
  public final void accept(Object value) {
    if (this.kind == 1) {
      Logger.error((String) value);
    }
  }
}
