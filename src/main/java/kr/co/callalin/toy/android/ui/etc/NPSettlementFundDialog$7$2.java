/*
 * A Runnable posted to the UI thread so that a failed policy request's error text appears as a
 * short toast over the activity. The result it shows is captured when it is constructed.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.widget.Toast;

import kr.co.callalin.toy.api.result.NXToyResult;

class NPSettlementFundDialog$7$2 implements Runnable
{
  final NPSettlementFundDialog$7 outer;
  final NXToyResult result;

  NPSettlementFundDialog$7$2(NPSettlementFundDialog$7 outer, NXToyResult result)
  {
    this.outer = outer;
    this.result = result;
  }

  public void run()
  {
    // Shows the failed request's error text as a short toast.
    Toast.makeText(this.outer.activity, this.result.errorText, Toast.LENGTH_SHORT).show();
  }
}
