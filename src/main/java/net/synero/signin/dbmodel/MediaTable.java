/*
 * ActiveAndroid model for the MediaTable table, with one row per attached file. The guid column
 * links each file to its sign-in record: SigninRecordDao.addQdsbFile fills it in, and getFileList
 * and deleteFile select by it.
 */
package net.synero.signin.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 文件表
 */
@Table(name = "MediaTable", id = "_id")
public class MediaTable extends Model {
    //文件路径
    @Column(name = "filepath")
    public String filepath;
    //文件类型
    @Column(name = "filetype")
    public String filetype;
    //文件名称
    @Column(name = "filename")
    public String filename;
    @Column(name = "create_time")
    public String create_time;
    //外键
    @Column(name = "guid")
    public String guid;
    @Column(name = "remark1")
    public String remark1;//扩展字段
    @Column(name = "remark2")
    public String remark2;//扩展字段
}
