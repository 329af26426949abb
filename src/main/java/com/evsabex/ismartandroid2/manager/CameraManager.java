/*
 * Stores and looks up camera records through a data-access object fetched in the constructor,
 * identifying each row by its cameraId column. Lookups, deletes and updates build a one-element
 * list of SQL condition text with the ID quoted after escapeSql. addCamera deletes any row with
 * that ID before inserting.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.CameraModel;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {

    private static volatile CameraManager mInstance;

    private AbstractDao<CameraModel> dao;

    /**
     * Lazily creates the shared instance; the check and the creation both run under the class
     * lock, so concurrent first calls get one object.
     */
    public static CameraManager getInstance() {
        synchronized (CameraManager.class) {
            if (mInstance == null) {
                mInstance = new CameraManager();
                return mInstance;
            } else {
                return mInstance;
            }
        }
    }

    public CameraManager() {
        dao = DAOFactory.getDao(DAOFactory.DaoType.Camera);
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, for example
        // a'b becomes a''b; null stays null and then concatenates as the text null, giving
        // cameraId = 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 添加摄像头
     * @param model 摄像头
     * @return 是否添加成功
     */
    public boolean addCamera(final CameraModel model) {
        // Removing any row with the same cameraId first keeps one record per ID; the method
        // returns true without checking the insert.
        deleteCameraByCameraID(model.getCameraID());
        dao.insertItem(model);
        return true;
    }

    /**
     * 删除摄像头
     * @param cameraID 摄像头ID
     * @return 是否删除成功
     */
    public boolean deleteCameraByCameraID(final String cameraID) {
        List<String> con = new ArrayList<>();
        con.add("cameraId = '" + escapeSql(cameraID) + "'");
        return dao.deleteItemByFeiled(con, "and");
    }

    /**
     * 删除所有摄像头
     * @return 是否删除成功
     */
    public boolean deleteAllCamera(){
        return dao.deleteItemByFeiled(null, null);
    }

    /**
     * 更新摄像头信息
     */
    public boolean updateCameraByCamaraID(final CameraModel model,final String cameraID) {
        List<String> con = new ArrayList<>();
        con.add("cameraId = '" + escapeSql(cameraID) + "'");
        return dao.updateItemByFeiled(model, con, "and");

    }

    /**
     * 查询所有监控对象
     * @return 摄像头列表
     */
    public List<CameraModel> getAllCamera() {
        return dao.getItemByFeiled(null, null, null);
    }

    /**
     * 根据摄像头ID查找监控对象
     * @param cameraID 摄像头ID
     * @return CameraModel
     */
    public CameraModel getCameraByCameraID(final String cameraID) {
        List<String> con = new ArrayList<>();
        con.add("cameraId = '" + escapeSql(cameraID) + "'");
        List<CameraModel> list = dao.getItemByFeiled(con, "and", null);
        // A null or empty result yields null, and with several matches only the first row is
        // returned.
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 更新摄像头名称
     * @param cameraID 摄像头ID
     */
    public boolean updateCameraName(final CameraModel mode,final String cameraID) {
        List<String> con = new ArrayList<>();
        con.add("cameraId = '" + escapeSql(cameraID) + "'");
        // Writes the whole model, not just its name, to rows matching cameraID, the same call
        // updateCameraByCamaraID makes.
        return dao.updateItemByFeiled(mode, con, "and");

    }
}
