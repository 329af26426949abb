/*
 * Gives synchronous access to stored face records through one DAO: listing all records or one
 * group's, adding with replacement by uid, deleting by uid, and finding by image path. String
 * values are escaped, quoted and joined with "and". getInstance returns a lazily created
 * singleton, but the constructor is public, so separate instances can also be made with new.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.FaceModel;

import java.util.ArrayList;
import java.util.List;

public class FaceManager {

    private AbstractDao<FaceModel> mFaceDao;

    private static volatile FaceManager mInstance;

    public FaceManager() {
        mFaceDao = DAOFactory.getDao(DAOFactory.DaoType.FaceGroupConfig);
    }

    public static FaceManager getInstance() {
        if (mInstance == null) {
            synchronized (FaceManager.class) {
                if (mInstance == null) {
                    mInstance = new FaceManager();
                }
            }
        }
        return mInstance;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public List<FaceModel> getAllFace() {
        return mFaceDao.getItemByFeiled(null, null, null);
    }
    
    /**
     * The argument is matched against the groupId column, not a column named mac.
     */
    public List<FaceModel> getAllFace(String mac) {
        List<String> con = new ArrayList<String>();
        con.add("groupId = '" + escapeSql(mac) + "'");
        return mFaceDao.getItemByFeiled(con, "and", null);
    }

    /**
     * Deletes any existing row with the same uid first, so repeated adds keep one record per uid.
     * It always returns true and ignores both DAO results.
     */
    public boolean addFace(FaceModel facesBean) {
        deleteFaceById(facesBean.getUid());
        mFaceDao.insertItem(facesBean);
        return true;
    }

    public boolean deleteFaceById(String id) {
        List<String> con = new ArrayList<String>();
        con.add("uid = '" + escapeSql(id) + "'");
        return mFaceDao.deleteItemByFeiled(con, "and");
    }

    /**
     * Returns the first record stored for the image path, or null when there is none.
     */
    public FaceModel selectFaceByPath(String imagePath) {
        List<String> con = new ArrayList<String>();
        con.add("imagePath = '" + escapeSql(imagePath) + "'");
        List<FaceModel> list = mFaceDao.getItemByFeiled(con, "and", null);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

}
