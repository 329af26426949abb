package com.evsabex.ismartandroid2.dao;

import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.service.DaoInterface;

/**
 * Base of the app's local DAOs (DAOFactory). They share the database and the operations of
 * com.ixdelor.sdk.dao.AbstractDao, on the application context. Their tables are kept on this
 * phone only, so writes do not mark the configuration as changed, and a failing statement is
 * logged and answered with -1, false or an empty list.
 */
public abstract class AbstractDao<T> extends com.ixdelor.sdk.dao.AbstractDao<T> implements DaoInterface<T> {

    public AbstractDao() {
        super(iSmartApplication.getApp());
        syncedToCloud = false;
        quietErrors = true;
    }

    @Override
    public void initData() {

    }
}
