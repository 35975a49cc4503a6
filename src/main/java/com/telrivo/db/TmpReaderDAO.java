/*
 * Extends BaseDAO, keyed by String, over TmpReaderBean, with two groups of operations: tmp reader
 * records and volunteer records, the latter read back as ActionVolunteerBean. Creation passes
 * every value as a separate argument rather than as a bean. Updates either rewrite several fields
 * or change a single field for a given rdid, and the audit methods take an int state. Each count
 * method takes the same condition string as its paged counterpart, which returns numberItem rows
 * for pageRequestedUnLimited ordered by orderBy and sortOrder.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

public interface TmpReaderDAO extends BaseDAO<TmpReaderBean,String> {
   /**
    * Takes no rdid, so the new record's key is not chosen by this caller; rdstate is passed in
    * directly.
    */
   public void createTmpReader(String rdname, String rdloginid, String rdpasswd,
                           int rdsex, Timestamp rdborndate, String rdinterest, String rdphone,String rdunit,int rdstate,String rdremark) throws CreateException,
      DatabaseException;
   /**
    * Takes both a parentReaderId and a volunteerId, while createTmpReader takes neither; the
    * volunteer's name arrives as servicesName.
    */
   public void createVolunteer(String parentReaderId,String servicesName, String volunteerId, String volunteerPasswd,
                           String volunteerCertify, int volunteerSex, Timestamp volunteerBornDate, String RdInterest) throws CreateException,
      DatabaseException;
    public void updateTmpReader(String rdid,String rdname,String rdcertify,int rdsex,Timestamp rdborndate,String rdsort1,String rdremark) throws
        ObjectNotFoundException, DatabaseException;
    /**
     * Writes servicesName, rdphone, rdcertify and RdInterest for the given rdid, a different set
     * from updateTmpReader's.
     */
    public void updateVolunteer(String rdid,String servicesName,String rdphone,String rdcertify,String RdInterest) throws
          ObjectNotFoundException, DatabaseException;


    public void updateRdunit(String rdid,String rdunit)throws
        ObjectNotFoundException, DatabaseException;
    public void updateMobile(String rdid,String rdmobile)throws
        ObjectNotFoundException, DatabaseException;
    public void updateRdcertify(String rdid,String rdcertify) throws
        ObjectNotFoundException, DatabaseException;
    public void updateRdsex(String rdid,int rdsex) throws
        ObjectNotFoundException, DatabaseException;
    public void updateRdRemark(String rdid,String rdremark) throws
        ObjectNotFoundException, DatabaseException;
    public void updatePassword(String rdid,String rdPasswd) throws
        ObjectNotFoundException, DatabaseException;
    /**
     * Declares only DatabaseException, as do auditing, auditingVolunteer and deleteVolunteer,
     * whereas the other single-field updates also declare ObjectNotFoundException.
     */
    public void updateReaderScore(String rdid,int rdscore) throws
            DatabaseException;
    public void updateLibraryId(String rdid,String libraryId) throws
            ObjectNotFoundException, DatabaseException;
    public void auditing(String rdid,int auditingState)throws DatabaseException;
    public void auditingVolunteer(String rdid,int auditingState)throws DatabaseException;
    public void deleteVolunteer(String rdid)throws DatabaseException;
    public TmpReaderBean getTmpReaderBean(String rdid)throws ObjectNotFoundException,
                 DatabaseException;
    /**
     * Returns ActionVolunteerBean rather than TmpReaderBean, and declares ObjectNotFoundException
     * for an rdid that does not match.
     */
    public ActionVolunteerBean getActionVolunteerBean(String rdid)throws ObjectNotFoundException,DatabaseException;
    public int getNumberOfBeansByLimit(String condition) throws DatabaseException;
    public int getNumberOfActionVolunteerBeansByLimit(String condition)throws DatabaseException;
    public Collection getBeansByLimit(int pageRequestedUnLimited,
                                             int numberItem,String orderBy,String sortOrder, String condition) throws DatabaseException;

    /**
     * Pairs with getNumberOfActionVolunteerBeansByLimit when both receive the same condition
     * string, just as getBeansByLimit pairs with getNumberOfBeansByLimit.
     */
    public Collection getActionVolunteerBeansByLimit(int pageRequestedUnLimited,
                                             int numberItem,String orderBy,String sortOrder, String condition)throws DatabaseException;

}
