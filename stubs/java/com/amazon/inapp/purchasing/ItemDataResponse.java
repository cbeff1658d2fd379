/*
 * Stand-in for Amazon in-app purchasing's ItemDataResponse (item data of the store). The project
 * reads none of it, and the PurchasingManager stand-in sends none.
 */
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
}
