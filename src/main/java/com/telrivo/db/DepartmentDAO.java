/*
 * Declares id-keyed lookup, create, update and delete for DepartmentBean, plus a list scoped by
 * libcode. getById, deleteById and update report an absent row with ObjectNotFoundException, while
 * isExistById answers the same question as a boolean without throwing it.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public interface DepartmentDAO {

    public abstract DepartmentBean getById(int id) throws ObjectNotFoundException, DatabaseException;

    public abstract Collection getAllList(String libcode) throws DatabaseException;

    public abstract void deleteById(int id) throws ObjectNotFoundException, DatabaseException;

    public abstract void update(DepartmentBean bean) throws ObjectNotFoundException, DatabaseException;

    public abstract void create(DepartmentBean bean) throws CreateException, DatabaseException;

    public abstract boolean isExistById(int id) throws DatabaseException;

}
