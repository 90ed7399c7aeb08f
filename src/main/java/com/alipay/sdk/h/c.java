/*
 * Runnable that calls dismiss() on host.e only when it is non-null, discarding any exception it
 * throws.
 */
package com.alipay.sdk.h;

final class c
  implements Runnable
{
  final a host;

  c(a host)
  {
    this.host = host;
  }

  @Override
  public final void run()
  {
    if (this.host.e != null) {
      try
      {
        this.host.e.dismiss();
        return;
      }
      catch (Exception e) {}
    }
  }
}
