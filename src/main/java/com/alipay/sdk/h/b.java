/*
 * Runnable that builds host.e via a_2 from host.f when it is null, then calls show() unless
 * isShowing() is true, discarding any exception.
 */
package com.alipay.sdk.h;

final class b
  implements Runnable
{
  final a host;

  b(a host)
  {
    this.host = host;
  }

  @Override
  public final void run()
  {
    if (this.host.e == null) {
      this.host.e = this.host.new a_2(this.host.f);
    }
    try
    {
      if (!this.host.e.isShowing())
      {
        this.host.e.show();
      }
      return;
    }
    catch (Exception e) {}
  }
}
