/*
 * Declares the storage operations for IntegralActCategoryBean tree nodes and, alongside them, for
 * PresentCategoryBean records. These include lookups by id, by name, or by pid, subjectTitle and
 * libcode together, child and parent listings, a direct-child count, several deletions, overloaded
 * create and update calls, and queries driven by a limit string the caller builds. Lookups signal
 * a missing row with ObjectNotFoundException.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

/**
 * 个人信息类别表 存放程序中会用到的信息类别
 */
public interface IntegralActCategoryDAO {

    public IntegralActCategoryBean getById(int id) throws DatabaseException, ObjectNotFoundException;

    public PresentCategoryBean getPresentCategoryBean(int id) throws DatabaseException, ObjectNotFoundException;

    /**
     * Returns nothing, so its only result is whether it throws ObjectNotFoundException for the
     * libcode and name pair.
     */
    public void findPresentByName(String libcode, String name) throws ObjectNotFoundException, DatabaseException;

    public PresentCategoryBean getPresentCategoryBeanByName(String libcode, String name) throws DatabaseException, ObjectNotFoundException;

    /**
     * The only method here that declares no checked exception, so callers are not forced to handle
     * DatabaseException.
     */
    public String getPathById(int id, String librarycode);

    /**
     * Takes the parent id directly, while getChild below takes a whole bean.
     */
    public Collection<IntegralActCategoryBean> getChildByPId(int pid) throws DatabaseException;

    public Collection<IntegralActCategoryBean> getParentByLibcode(String libcode) throws DatabaseException;

    public Collection<IntegralActCategoryBean> getChild(IntegralActCategoryBean fieldCategoryBean) throws DatabaseException;

    public Collection<IntegralActCategoryBean> getChildCategoryByLibcode(String libcode) throws DatabaseException;

    public Collection getPresentCategoryBeansByLibcode(String libcode) throws DatabaseException;

    public Collection getPresentCategoryBeans() throws DatabaseException;

    public IntegralActCategoryBean getByUnique(int pid, String subjectTitle, String libcode) throws DatabaseException, ObjectNotFoundException;

    /**
     * 获取给定的类别bean的直属子目录个数
     *
     * @throws com.telrivo.exception.DatabaseException
     * @throws com.telrivo.exception.ObjectNotFoundException
     */
    public int getChildNumber(IntegralActCategoryBean fieldCategoryBean) throws DatabaseException, ObjectNotFoundException;

    /**
     * deleteById, deletePresentById and deleteOneById each take only an int id and declare
     * ObjectNotFoundException.
     */
    public void deleteById(int id) throws DatabaseException, ObjectNotFoundException;

    public void deletePresentById(int id) throws DatabaseException, ObjectNotFoundException;

    public void deleteOneById(int id) throws DatabaseException, ObjectNotFoundException;

    public void deleteByLibcode(String libcode) throws DatabaseException, ObjectNotFoundException;

    /**
     * This overload takes no id, so the new row's key is not chosen through it.
     */
    public void create(int pid, String name, String libcode, int showOrder) throws CreateException, DatabaseException;

    public void createPresent(String name, String memoinfo, int presentCount) throws CreateException, DatabaseException;

    public void create(IntegralActCategoryBean bean) throws CreateException, DatabaseException;

    public void create(String displayType) throws CreateException, DatabaseException;

    public boolean isExistById(int id) throws DatabaseException;

    /**
     * update(int, String, int) has the same parameter types as updatePresent, so only the method
     * name picks between them.
     */
    public void update(int id, int pid, String name, String libcode, int showOrder) throws ObjectNotFoundException, DatabaseException;

    public void update(int id, String memoinfo, int presentCount) throws ObjectNotFoundException, DatabaseException;

    public void updatePresent(int id, String memoinfo, int presentCount) throws ObjectNotFoundException, DatabaseException;

    public void update(IntegralActCategoryBean bean) throws ObjectNotFoundException, DatabaseException;

    public void update(int id, int cid) throws ObjectNotFoundException, DatabaseException;

    /**
     * Both take a queryLimit string built by the caller rather than typed arguments.
     */
    public Collection getCidsByPids(String queryLimit) throws ObjectNotFoundException, DatabaseException;

    public Collection getCategoryBeansByIds(String queryLimit) throws ObjectNotFoundException, DatabaseException;

}
