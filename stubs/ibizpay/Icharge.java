/*
 * Stand-in for ibizpay.Icharge, the card payment gateway component (not served anywhere; a billing
 * service is not rebuilt). It keeps what the caller sets, checks that a card was given, and
 * declines every charge: authorize() answers "declined" and isTransactionApproved() stays false.
 */
package ibizpay;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores every merchant, gateway, card and customer setting without sending any of it, unlike the
 * real component, which sends them to the chosen gateway with the charge. Only the card number,
 * expiry and amount are ever checked. getResponseApprovalCode(), getResponseAVS() and
 * getResponseCVV2() always give an empty string.
 */
public class Icharge {
  private String merchantLogin = "", merchantPassword = "", gatewayURL = "";
  private int gateway, transactionType;
  private String cardNumber = "", cardExpMonth = "", cardExpYear = "";
  private String customerAddress = "", customerCity = "", customerCountry = "", customerFirstName = "",
      customerLastName = "", customerPhone = "", customerState = "", customerZip = "";
  private String invoiceNumber = "", transactionAmount = "", transactionDesc = "";
  private String responseCode = "", responseText = "", responseInvoiceNumber = "",
      responseTransactionId = "";
  private List<IchargeEventListener> listeners = new ArrayList<IchargeEventListener>();

  public void addIchargeEventListener(IchargeEventListener listener) {
    listeners.add(listener);
  }

  public void setMerchantLogin(String s) { merchantLogin = s; }
  public void setMerchantPassword(String s) { merchantPassword = s; }
  public void setGateway(int gateway) { this.gateway = gateway; }
  public void setGatewayURL(String s) { gatewayURL = s; }
  public void setCardNumber(String s) { cardNumber = s; }
  public void setCardExpMonth(String s) { cardExpMonth = s; }
  public void setCardExpYear(String s) { cardExpYear = s; }
  public void setCustomerAddress(String s) { customerAddress = s; }
  public void setCustomerCity(String s) { customerCity = s; }
  public void setCustomerCountry(String s) { customerCountry = s; }
  public void setCustomerFirstName(String s) { customerFirstName = s; }
  public void setCustomerLastName(String s) { customerLastName = s; }
  public void setCustomerPhone(String s) { customerPhone = s; }
  public void setCustomerState(String s) { customerState = s; }
  public void setCustomerZip(String s) { customerZip = s; }
  public void setInvoiceNumber(String s) { invoiceNumber = s; }
  public void setTransactionAmount(String s) { transactionAmount = s; }
  public void setTransactionDesc(String s) { transactionDesc = s; }
  public void setTransactionType(int type) { transactionType = type; }

  /** Checks that a card number and expiry date were given. */
  public void preAuthorize() throws IBizPayException {
    if (isEmpty(cardNumber) || isEmpty(cardExpMonth) || isEmpty(cardExpYear))
      fail(1, "No card number or expiry date.");
  }

  /** Charges the card: always declined. */
  public void authorize() throws IBizPayException {
    preAuthorize();
    if (isEmpty(transactionAmount))
      fail(2, "No transaction amount.");
    responseCode = "2";
    responseText = "This transaction has been declined.";
    responseInvoiceNumber = invoiceNumber;
    responseTransactionId = "0";
  }

  public boolean isTransactionApproved() { return false; }
  public String getResponseCode() { return responseCode; }
  public String getResponseText() { return responseText; }
  public String getResponseApprovalCode() { return ""; }
  public String getResponseAVS() { return ""; }
  public String getResponseCVV2() { return ""; }
  public String getResponseInvoiceNumber() { return responseInvoiceNumber; }
  public String getResponseTransactionId() { return responseTransactionId; }

  private void fail(int code, String message) throws IBizPayException {
    for (IchargeEventListener listener : listeners)
      listener.error(new IchargeErrorEvent(this, code, message));
    throw new IBizPayException(code, message);
  }

  private static boolean isEmpty(String s) {
    return s == null || s.trim().length() == 0;
  }
}
