package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * The face group of a door bell, as the push handler keeps it; the faces themselves are
 * FaceModel rows. No values are read from it yet.
 */
public class FaceGroupModel extends BaseModel {

    private static final long serialVersionUID = 2602334187541790733L;
}
