/*
 * Two host hooks a page relies on. checkReceipt passes an order with its item id and count;
 * canAfford answers with a count for an item.
 */
package com.dalteren.yunbao.plugin;

/**
 * The host's ticket checks for a page: a receipt to honour and how many of an item it can pay for.
 */
public interface OnTicketCheckListener {

    void checkReceipt(int pluginId, String order, String id, int num);

    /**
     * Returns the number the page gets back as "num".
     */
    int canAfford(String id, int num);
}
