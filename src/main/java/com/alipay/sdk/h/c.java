package com.alipay.sdk.h;

final class c
  implements Runnable
{
  final a a_3;

  c(a host)
  {
    this.a_3 = host;
  }

  @Override
  public final void run()
  {
    if (this.a_3.e != null) {
      // Does nothing if never built; an exception from dismiss is swallowed.
      try
      {
        this.a_3.e.dismiss();
        return;
      }
      catch (Exception e) {}
    }
  }
}
