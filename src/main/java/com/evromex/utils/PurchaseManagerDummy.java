/*
 * Implements PurchaseManager with no-op overrides: isSupported reports false, getPrice returns an
 * empty string, and every other override does nothing.
 */
package com.evromex.utils;

import android.content.Intent;

public class PurchaseManagerDummy extends PurchaseManager
{
  @Override
  protected void refreshProducts ()
  {

  }

  @Override
  protected boolean isSupported()
  {
    return false;
  }

  @Override
  protected void purchase (String productIdentifier)
  {

  }

  @Override
  protected void consume (String productIdentifier)
  {

  }

  @Override
  protected void requestProductInfo (String productIdentifier)
  {

  }

  @Override
  public void init()
  {

  }

  @Override
  public String getPrice(String productIdentifier)
  {
    return "";
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {

  }

  /**
   * Protected, so only subclasses or code in com.evromex.utils can construct it; it passes null to
   * the superclass constructor.
   */
  protected PurchaseManagerDummy ()
  {
    super(null);
  }
}
