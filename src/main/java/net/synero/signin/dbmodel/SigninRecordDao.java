/*
 * Reads and writes the local sign-in records and their files through ActiveAndroid queries.
 * Records and files share a guid: addQdsbFile stamps it on every file, and getFileList, deleteFile
 * and deleteQdsb select by it. Deleting a record and deleting its files are two separate calls.
 */
package net.synero.signin.dbmodel;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.ArrayList;
import java.util.List;

public class SigninRecordDao {

    public List<SigninRecordTable> getQdsbList() {

        return new Select().from(SigninRecordTable.class).execute();
    }

    /**
     * Matches the name exactly and puts the newest signin_time first; signin_time is a String
     * column, so the order is textual.
     */
    public List<SigninRecordTable> getQdsbList(String name) {

        return new Select().from(SigninRecordTable.class).where("name=?", name)
                .orderBy("signin_time desc").execute();
    }

    public SigninRecordTable getQdsbOne(int id) {

        return new Select().from(SigninRecordTable.class).where("_id=?", id).executeSingle();
    }

    public void addQdsb(SigninRecordTable data) {
        data.save();
    }

    /**
     * The guid is written onto each passed MediaTable before it is saved, so the caller's objects
     * are changed too.
     */
    public void addQdsbFile(ArrayList<MediaTable> files, String guid) {

        //开启事务，进行插入
        ActiveAndroid.beginTransaction();
        for (MediaTable file : files) {
            file.guid = guid;
            file.save();
        }
        // Marking the transaction successful before endTransaction is what makes the saves commit
        // together.
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    public List<MediaTable> getFileList(String guid) {
        return new Select().from(MediaTable.class).where("guid=?", guid).execute();
    }

    /**
     * Only filepath is written, for the row whose _id matches file.getId(); other changed fields
     * of file are not saved.
     */
    public void updateFileInfo(MediaTable file) {
        new Update(MediaTable.class).set("filepath=?", file.filepath)
                .where("_id=?", file.getId()).execute();
    }

    public void deleteFile(String guid) {

        new Delete().from(MediaTable.class).where("guid = ?", guid).execute();
    }

    public void deleteQdsb(String guid) {

        new Delete().from(SigninRecordTable.class).where("guid = ?", guid).execute();
    }
}
