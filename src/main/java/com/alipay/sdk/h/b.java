package com.alipay.sdk.h;

final class b
  implements Runnable
{
  final a a_3;

  b(a host)
  {
    this.a_3 = host;
  }

  @Override
  public final void run()
  {
    // Built on the first run only; later runs reuse it.
    if (this.a_3.e == null) {
      this.a_3.e = this.a_3.new a_2(this.a_3.f);
    }
    try
    {
      if (!this.a_3.e.isShowing())
      {
        this.a_3.e.show();
      }
      return;
    }
    catch (Exception e) {}
  }
}
