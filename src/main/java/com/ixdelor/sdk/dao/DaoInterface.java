package com.ixdelor.sdk.dao;

import java.util.List;

/**
 * The operations every DAO offers on its table. Conditions are SQL expressions such as
 * "deviceid=3", joined by the separator ("and", "or"); a null separator joins them with a space,
 * so a list may also carry its own " and " entries. A null or empty condition list selects every
 * row. orderBy is an ORDER BY expression such as "orders" or "id DESC", or null.
 */
public interface DaoInterface<T> {

    /**
     * Writes the table's seed rows, if the table has any.
     */
    void initData();

    /**
     * @return the new row's id
     */
    int insertItem(T item);

    /**
     * Inserts all items in one transaction.
     *
     * @return the new ids, in the order of the list
     */
    int[] insertItem(List<T> items);

    /**
     * Inserts all items in one transaction.
     *
     * @return true when every item was written; on failure nothing is written
     */
    boolean insertItemByTransaction(List<T> items);

    /**
     * Writes the item's values to the row with the item's id.
     *
     * @return true when a row was changed
     */
    boolean updateItem(T item);

    /**
     * Writes the item's non-null values (the id excepted) to every row the conditions select. An
     * item without a stored id writes only the values that differ from a new instance's.
     *
     * @return true when a row was changed
     */
    boolean updateItemByFeiled(T item, List<String> conditions, String separator);

    /**
     * @return true when the delete ran
     */
    boolean deleteItemByFeiled(List<String> conditions, String separator);

    List<T> getItemByFeiled(List<String> conditions, String separator, String orderBy);
}
