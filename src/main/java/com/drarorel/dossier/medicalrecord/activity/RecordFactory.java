/*
 * Seeds the local database with one complete sample medical record and can remove it again.
 * createDemoData opens a writable database through DossierBaseHelper and runs fixed INSERT
 * statements in order. They cover timeline events, event-to-attachment links, the record row
 * itself, its image attachments and one diagnosis. Every row is tied to the record through the
 * value held in SAMPLE_RECORD_ID, and the rows point at one another by uid, so the link rows only
 * make sense alongside the timeline and attachment rows. DeleteDemoData undoes this through DAO
 * singletons, passing the same id to each, and never touches the context kept here.
 */
package com.drarorel.dossier.medicalrecord.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.LogUtil;

/**
 * Holds no state beyond the Context, so a factory can be created wherever a Context is at hand and
 * each call works independently.
 */
public class RecordFactory {

    /**
     * Used only to look up the shared DossierBaseHelper in createDemoData.
     */
    private Context context;
    /**
     * Log tag passed to LogUtil when an insert throws.
     */
    private static String TAG = RecordFactory.class.getSimpleName();
    /**
     * Key of the sample record: the uid of the medicalrecord row and the medicalrecorduid of every
     * other inserted row, and the value DeleteDemoData removes by. The SQL literals below repeat
     * the value instead of reading this constant, so changing it means editing every statement as
     * well.
     */
    public final static String SAMPLE_RECORD_ID = "72B17340-C179-4A70-807A-9A0BCA8AC9A9";

    public RecordFactory(Context context) {
        this.context = context;
    }

    /**
     * Inserts the sample record with raw execSQL calls and no enclosing transaction, so each
     * statement stands on its own. If one throws, the catch logs it, the remaining statements are
     * skipped and rows already written stay. Every row supplies its own id column, so a second
     * call repeats the same ids and uids; if the schema rejects such repeats, the first failing
     * insert ends the run.
     */
    public void createDemoData() {
        // Obtained before the try so the finally block can always reach it for closing.
        DossierBaseHelper dossierBaseHelper = DossierBaseHelper
                .getDossierBaseHelper(context);
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Opened inside the try so a failure here is caught and logged like a failed insert;
            // sqLiteDatabase is then still null when the finally block runs.
            sqLiteDatabase = dossierBaseHelper.getWritableDatabase();

            // Five timeline events, each with its own uid. The event_attach_r rows below point at
            // these uids, and each event's itemtype value reappears as attachtype on the
            // attachments filed under it.
            String chartTimelineSQL1 = "INSERT INTO chart_timeline(id,uid,medicalrecorduid,eventcode,actioncode,itemtitle,itemcontent,itemtag,itemtype,itemnumorder,itemdate,creator,createtime,updatetime,editstatus,uploadstatus,status) VALUES('17','b37111d6-2508-4531-bd33-5281832fbcd6','72B17340-C179-4A70-807A-9A0BCA8AC9A9','','','','首次病程记录','','首诊','','2015-03-21','0','2015-04-22 20:10:22','2015-04-22 20:10:22','11','21','1')";
            sqLiteDatabase.execSQL(chartTimelineSQL1);
            String chartTimelineSQL2 = "INSERT INTO chart_timeline(id,uid,medicalrecorduid,eventcode,actioncode,itemtitle,itemcontent,itemtag,itemtype,itemnumorder,itemdate,creator,createtime,updatetime,editstatus,uploadstatus,status) VALUES('18','c7ae53a2-7b6d-4d5e-bdab-e6903d4c1397','72B17340-C179-4A70-807A-9A0BCA8AC9A9','','','','入院记录','','入院','','2015-03-21','0','2015-04-22 20:10:56','2015-04-22 20:10:56','11','21','1')";
            sqLiteDatabase.execSQL(chartTimelineSQL2);
            String chartTimelineSQL3 = "INSERT INTO chart_timeline(id,uid,medicalrecorduid,eventcode,actioncode,itemtitle,itemcontent,itemtag,itemtype,itemnumorder,itemdate,creator,createtime,updatetime,editstatus,uploadstatus,status) VALUES('19','caeab715-2018-4c99-9ac3-ec5ac5c62ffd','72B17340-C179-4A70-807A-9A0BCA8AC9A9','','','','影像资料','','影像','','2015-03-21','0','2015-04-22 20:11:25','2015-04-22 20:11:25','11','21','1')";
            sqLiteDatabase.execSQL(chartTimelineSQL3);
            String chartTimelineSQL4 = "INSERT INTO chart_timeline(id,uid,medicalrecorduid,eventcode,actioncode,itemtitle,itemcontent,itemtag,itemtype,itemnumorder,itemdate,creator,createtime,updatetime,editstatus,uploadstatus,status) VALUES('20','790ed8e5-4641-4476-8ec4-4bb27d258bfb','72B17340-C179-4A70-807A-9A0BCA8AC9A9','','','','手术记录','','手术','','2015-03-23','0','2015-04-22 20:12:03','2015-04-22 20:12:09','11','21','1')";
            sqLiteDatabase.execSQL(chartTimelineSQL4);
            String chartTimelineSQL5 = "INSERT INTO chart_timeline(id,uid,medicalrecorduid,eventcode,actioncode,itemtitle,itemcontent,itemtag,itemtype,itemnumorder,itemdate,creator,createtime,updatetime,editstatus,uploadstatus,status) VALUES('21','1faf07d3-05e6-4841-bdec-aafc7b9b1cec','72B17340-C179-4A70-807A-9A0BCA8AC9A9','','','','出院记录','','出院','','2015-03-26','0','2015-04-22 20:12:37','2015-04-22 20:12:37','11','21','1')";
            sqLiteDatabase.execSQL(chartTimelineSQL5);

            // INSERT INTO event_attach_r
            String evenAttachRSQL1 = "INSERT INTO event_attach_r(id,eventuid,medicalrecorduid,attachuid,status) VALUES('33','1faf07d3-05e6-4841-bdec-aafc7b9b1cec','72B17340-C179-4A70-807A-9A0BCA8AC9A9','704d8cf8-35a3-4796-9ac1-54cd3276a537','1')";
            // Each link joins a timeline event (eventuid) to an attachment (attachuid, the uid of
            // a medicalrecord_affix row). In timeline order the nine links split two, two, three,
            // one and one per event; for example the first event, uid b37111d6, links to the affix
            // rows with id 32 and 33.
            sqLiteDatabase.execSQL(evenAttachRSQL1);
            String evenAttachRSQL2 = "INSERT INTO event_attach_r(id,eventuid,medicalrecorduid,attachuid,status) VALUES('34','790ed8e5-4641-4476-8ec4-4bb27d258bfb','72B17340-C179-4A70-807A-9A0BCA8AC9A9','efc21e41-92e7-4d56-a39c-f48ddd75e139','1')";
            sqLiteDatabase.execSQL(evenAttachRSQL2);
            String evenAttachRSQL3 = "INSERT INTO event_attach_r(id,eventuid,medicalrecorduid,attachuid,status) VALUES('35','b37111d6-2508-4531-bd33-5281832fbcd6','72B17340-C179-4A70-807A-9A0BCA8AC9A9','26798fd7-e876-46a7-87a0-3cb9becfe087','1')";
            sqLiteDatabase.execSQL(evenAttachRSQL3);
            String evenAttachRSQL4 = "INSERT INTO event_attach_r(id,eventuid,medicalrecorduid,attachuid,status) VALUES('36','b37111d6-2508-4531-bd33-5281832fbcd6','72B17340-C179-4A70-807A-9A0BCA8AC9A9','836f5eca-f6a3-4de0-93b9-65a80ad38bee','1')";
            sqLiteDatabase.execSQL(evenAttachRSQL4);
            String evenAttachRSQL5 = "INSERT INTO event_attach_r(id,eventuid,medicalrecorduid,attachuid,status) VALUES('37','c7ae53a2-7b6d-4d5e-bdab-e6903d4c1397','72B17340-C179-4A70-807A-9A0BCA8AC9A9','62a62bf9-e8a9-48aa-8e94-176b1fb6776a','1')";
            sqLiteDatabase.execSQL(evenAttachRSQL5);
            String evenAttachRSQL6 = "INSERT INTO event_attach_r(id,eventuid,medicalrecorduid,attachuid,status) VALUES('38','c7ae53a2-7b6d-4d5e-bdab-e6903d4c1397','72B17340-C179-4A70-807A-9A0BCA8AC9A9','8144c42a-957a-4f07-aa72-09c287740d7a','1')";
            sqLiteDatabase.execSQL(evenAttachRSQL6);
            String evenAttachRSQL7 = "INSERT INTO event_attach_r(id,eventuid,medicalrecorduid,attachuid,status) VALUES('39','caeab715-2018-4c99-9ac3-ec5ac5c62ffd','72B17340-C179-4A70-807A-9A0BCA8AC9A9','47c66a7f-90c7-4cb1-8853-c700eb04e20b','1')";
            sqLiteDatabase.execSQL(evenAttachRSQL7);
            String evenAttachRSQL8 = "INSERT INTO event_attach_r(id,eventuid,medicalrecorduid,attachuid,status) VALUES('40','caeab715-2018-4c99-9ac3-ec5ac5c62ffd','72B17340-C179-4A70-807A-9A0BCA8AC9A9','8a923d1d-6cd9-4914-8964-dfde0c9eca86','1')";
            sqLiteDatabase.execSQL(evenAttachRSQL8);
            String evenAttachRSQL9 = "INSERT INTO event_attach_r(id,eventuid,medicalrecorduid,attachuid,status) VALUES('41','caeab715-2018-4c99-9ac3-ec5ac5c62ffd','72B17340-C179-4A70-807A-9A0BCA8AC9A9','90094f76-abd2-4cee-911e-e957da387652','1')";
            sqLiteDatabase.execSQL(evenAttachRSQL9);

            // INSERT INTO medicalrecord
            String medicalrecordSQL = "INSERT INTO medicalrecord(id,uid,userid,encountertime,casecode,casecodetype,department,patientname,gender,age,ageunit,birthday,basicinformation,contactpersonname,cell,patientoccupation,introducer,address,email,tel,othermemo,othercasecodetype,othercasecode,createtime,updatetime,img,record,ver,status,uploadkey,clientsource,editstatus,uploadstatus,encountertimetag,createtimetag,updatetimetag,patientnametag,diagnosetag,idcardnumber,wxOpenId,QuanPin,JianPin,TransferInfo,groupid) VALUES('2','72B17340-C179-4A70-807A-9A0BCA8AC9A9','0','2015-03-21','1881881','住院号','1547','杏服小梦','女','24','岁','','腰背疼2年，加重2周。','','13800000000','','','','','','','','','2015-04-22 20:09:09','2015-05-08 17:21:46','','','44','1','5471dc29-f163-4257-a25f-23024903b19f','MedicalRecord_Web','11','21','2015-03','2015-04','2015-05','X','Y','','','xingfuxiaomeng','xfxm','','')";
            // Parent row: its uid is the sample id that every other row carries as
            // medicalrecorduid. Values are positional, so the VALUES list must be kept in step
            // with the long column list whenever either is edited.
            sqLiteDatabase.execSQL(medicalrecordSQL);

            // INSERT INTO medicalrecord_affix
            String imgpos = "1429704609300_733_903";
            String imgpos1 = "1429704620633_735_909";
            String imgpos2 = "1429704649806_733_903";
            String imgpos3 = "1429704652536_735_909";
            String imgpos4 = "1429704683855_214_350";
            String imgpos5 = "1429704683569_332_300";
            String imgpos6 = "1429704683931_333_300";
            String imgpos7 = "1429704716730_735_907";
            String imgpos8 = "1429704754069_735_907";

            // Turns the bare name into a full asset path by prefixing getRecordPath() and
            // appending .jpg. The result is spliced into the SQL text between single quotes, so a
            // name containing an apostrophe would end the string literal early and break the
            // statement.
            imgpos = getRecordPath() + imgpos + ".jpg";
            String medicalrecord_affixSQL1 = "INSERT INTO medicalrecord_affix(id,uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrreason,ocrstatusreadtime,status) VALUES('32','26798fd7-e876-46a7-87a0-3cb9becfe087','0','72B17340-C179-4A70-807A-9A0BCA8AC9A9','215207','image','"
                    + imgpos
                    + "','2015-03-21','','首次病程记录性椎管未见狭窄。椎旁软组织未见异常。鉴别诊断：本病当与骨盆出口综合征相鉴别，骨盆出口综合征是指坐骨神经经过盆腔出口时受到刺激或压迫所产生的症状群，其临床表现为坐骨神经干刺激症状，起始于臀部的沿坐骨神经行走的放射性疼痛，并伴有其支配区的运动、感觉或反射障碍。起病可缓可急，多有外伤、劳累、着凉或受潮史。病程长时可呈间隙性起伏发作。多为单侧发病，初为臀钝痛、酸胀或沉重感，有时也可表现剧烈锐痛。疼痛向大腿后方，小腿后外侧放射，但很少达跟部及足底部，而且多无明确的根性界限。走路可使疼痛加剧，或出现间隙性跛行。诊疗计划 ：（1）积极完善相关检查；（2）骨科护理常规，二级护理，普食；（3）给予甘油果糖脱水消肿、丹参酮活血化瘀，针刺， 等对症支持治疗。（4）请上级医师查房，完善治疗方案。医师签名： ','0','0','733×903','2015-04-22 20:10:22','2015-04-22 20:10:22','','首诊','11','21','1','0','2','','','1')";
            sqLiteDatabase.execSQL(medicalrecord_affixSQL1);

            // Same pattern as above: each imgpos variable is overwritten with its full path just
            // before the insert that uses it.
            imgpos1 = getRecordPath() + imgpos1 + ".jpg";
            String medicalrecord_affixSQL2 = "INSERT INTO medicalrecord_affix(id,uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrreason,ocrstatusreadtime,status) VALUES('33','836f5eca-f6a3-4de0-93b9-65a80ad38bee','0','72B17340-C179-4A70-807A-9A0BCA8AC9A9','630414','image','"
                    + imgpos1
                    + "','2015-03-21','','2015-03-21 14：30   首次病程记录患者杏服，女，24岁，因“腰背疼2年，加重2周”于2015年3月21日13：40门诊以“腰椎间盘突出症 （ L4-5、L5S1）”收入我科。病例特点：1. 青年女性，病程较长，病情较重。2 . 现病史：2年前，患者无明显诱因出现腰背疼，疼痛胀痛为主，伴活动受限，无头晕、头痛、腹胀、腹痛等不适，间断在外行牵引等治疗，效果不理想。最近2周患者症状加重， 于今日来我院就诊，2015年3月21日门诊CT示：L4-5、L5S1椎间盘分别向后膨出约5.2mm、4.6mm ，硬膜囊均有不同程度受压，两侧侧隐窝变窄L2-S1椎体及附件骨质未见增生，骨性椎管未见狭窄。椎旁软组织未见异常。门诊以“ 腰椎间盘突出症 （L4-5、L5S1）”收住我科治疗。入院症见：跛行入病房，神清、精神可，腰背部疼痛，右下肢无力。既往史：否认“肝炎、结核”等传染病史，否认“高血压、心脏病、糖尿病”等 慢性病病史， 否认输血及手术史，患者有青霉素过敏史，预防接种史不详。个人史：生于原籍，长期居住于成都，否认烟酒等不良嗜好，否认疫区居住史。婚育史：未婚未育。月经史：月经正常。家族史：否认家族遗传病病史。3. 体格检查：T：37℃ P：85次/分 R：20次/分 BP：120/70mmHg  体重：89kg发育正常，营养中等，神志清楚，扶入病房，自动体位，查体合作。面色正常，全身皮肤粘膜无黄染及瘀斑瘀点，全身浅表淋巴结未扪及肿大，头颅五官无畸形，双侧瞳孔等大等圆，对光反射灵敏，伸舌居中，颈软，气管居中，甲状腺未扪及肿大，颈静脉无怒张。双侧胸廓对称无畸形，双肺呼吸音粗，未闻及明显干湿啰音。心界不大，心率85次/分，心律齐，各瓣膜听诊区未闻及病理性杂音。腹软，下腹轻压痛，无反跳痛及肌紧张，肝脏脾脏肋下未触及，莫氏征阴性，移浊阴性，双肾区无叩痛，肠鸣音正常。脊柱四肢检查见专科检查，生理反射存在，病理征未引出，前后二阴未查。4. 专科检查：脊柱生理弧度存在，无侧弯、后突畸形。 L4—S1棘突、右侧棘旁压痛， 叩痛，腰部活动受限，右侧直腿抬高试验（+） ，左侧直腿抬高试验（—），右下肢肌力四级，双下肢感觉、运动、血循环可。5. 辅助检查：2015年3月21日门诊CT示：L4-5、L5S1椎间盘分别向后膨出约5.2mm、4.6mm ，硬膜囊均有不同程度受压，两侧侧隐窝变窄L2-S1椎体及附件骨质未见增生，骨性椎管未见狭窄。椎旁软组织未见异常。初步诊断:腰椎间盘突出症（L4-5、L5S1）诊断依据：1、患者杏服，女，24岁，因“腰腿疼2年，加重2周”入院2、入院症见：跛行入病房，神清、精神可，腰背部疼痛，右下肢无力。3、专科检查：脊柱生理弧度存在，无侧弯、后突畸形。 L4—S1棘突、右侧棘旁压痛， 叩痛，腰部活动受限，右侧直腿抬高试验（+），左侧直腿抬高试验（—），右下肢肌力四级，双下肢感觉、运动、血循环可。4、辅助检查： 2015年3月21日门诊CT示：L4-5、L5S1椎间盘分别向后膨出约5.2mm、4.6mm ，硬膜囊均有不同程度受压，两侧侧隐窝变窄L2-S1椎体及附件骨质未见增生，骨','0','0','735×909','2015-04-22 20:10:22','2015-04-22 20:10:22','','首诊','11','21','1','0','2','','','1')";
            sqLiteDatabase.execSQL(medicalrecord_affixSQL2);

            imgpos2 = getRecordPath() + imgpos2 + ".jpg";
            String medicalrecord_affixSQL3 = "INSERT INTO medicalrecord_affix(id,uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrreason,ocrstatusreadtime,status) VALUES('34','62a62bf9-e8a9-48aa-8e94-176b1fb6776a','0','72B17340-C179-4A70-807A-9A0BCA8AC9A9','170329','image','"
                    + imgpos2
                    + "','2015-03-21','','入院记录专科检查脊柱生理弧度存在，无侧弯、后突畸形。 L4—S1棘突、右侧棘旁压痛， 叩痛，腰部活动受限，右侧直腿抬高试验（+） ，左侧直腿抬高试验（—），右下肢肌力四级，双下肢感觉、运动、血循环可。辅助检查2015年3月21日门诊CT示：L4-5、L5S1椎间盘分别向后膨出约5.2mm、4.6mm ，硬膜囊均有不同程度受压，两侧侧隐窝变窄L2-S1椎体及附件骨质未见增生，骨性椎管未见狭窄。椎旁软组织未见异常。初步诊断腰椎间盘突出症（L4-5、L5S1）医师签名：2015年3月21日14:20','0','0','733×903','2015-04-22 20:10:56','2015-04-22 20:10:56','','入院','11','21','1','0','2','','','1')";
            sqLiteDatabase.execSQL(medicalrecord_affixSQL3);

            imgpos3 = getRecordPath() + imgpos3 + ".jpg";
            String medicalrecord_affixSQL4 = "INSERT INTO medicalrecord_affix(id,uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrreason,ocrstatusreadtime,status) VALUES('35','8144c42a-957a-4f07-aa72-09c287740d7a','0','72B17340-C179-4A70-807A-9A0BCA8AC9A9','417337','image','"
                    + imgpos3
                    + "','2015-03-21','','入院记录主诉： 腰背疼2年，加重2周。现病史：2年前，患者无明显诱因出现腰背疼，疼痛胀痛为主，伴活动受限，无头晕、头痛、腹胀、腹痛等不适，间断在外行牵引等治疗，效果不理想。最近2周患者症状加重， 于今日来我院就诊，2015年3月21日门诊CT示：L4-5、L5S1椎间盘分别向后膨出约5.2mm、4.6mm ，硬膜囊均有不同程度受压，两侧侧隐窝变窄L2-S1椎体及附件骨质未见增生，骨性椎管未见狭窄。椎旁软组织未见异常。门诊以“ 腰椎间盘突出症 （L4-5、L5S1）”收住我科治疗。入院症见：跛行入病房，神清、精神可，腰背部疼痛，右下肢无力。既往史：否认“肝炎、结核”等传染病史，否认“高血压、心脏病、糖尿病”等 慢性病病史， 否认输血及手术史，患者有青霉素过敏史，预防接种史不详。个人史：生于原籍，长期居住于成都，否认烟酒等不良嗜好，否认疫区居住史。婚育史：未婚未育月经史：月经正常家族史：否认家族遗传病病史。情况属实 患方签字：年    月    日体 格 检 查T：36.8℃ P：85次/分 R：20次/分 BP：120/70mmHg  体重：89kg发育正常，营养中等，神志清楚，扶入病房，自动体位，查体合作。面色正常，全身皮肤粘膜无黄染及瘀斑瘀点，全身浅表淋巴结未扪及肿大，头颅五官无畸形，双侧瞳孔等大等圆，对光反射灵敏，伸舌居中，颈软，气管居中，甲状腺未扪及肿大，颈静脉无怒张。双侧胸廓对称无畸形，双肺呼吸音粗，未闻及明显干湿啰音。心界不大，心率85次/分，心律齐，各瓣膜听诊区未闻及病理性杂音。腹软，下腹轻压痛，无反跳痛及肌紧张，肝脏脾脏肋下未触及，莫氏征阴性，移浊阴性，双肾区无叩痛，肠鸣音正常。脊柱四肢检查见专科检查，生理反射存在，病理征未引出，前后二阴未查。','0','0','735×909','2015-04-22 20:10:56','2015-04-22 20:10:56','','入院','11','21','1','0','2','','','1')";
            sqLiteDatabase.execSQL(medicalrecord_affixSQL4);

            // The three attachments under the imaging event, ids 36 to 38, carry an empty
            // filedescription and a different ocrstatus value from the text-bearing rows. Keep
            // that pairing when adding similar image-only rows.
            imgpos4 = getRecordPath() + imgpos4 + ".jpg";
            String medicalrecord_affixSQL5 = "INSERT INTO medicalrecord_affix(id,uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrreason,ocrstatusreadtime,status) VALUES('36','90094f76-abd2-4cee-911e-e957da387652','0','72B17340-C179-4A70-807A-9A0BCA8AC9A9','15976','image','"
                    + imgpos4
                    + "','2015-03-21','','','0','0','214×350','2015-04-22 20:11:25','2015-04-22 20:11:25','','影像','11','21','1','0','0','','','1')";
            sqLiteDatabase.execSQL(medicalrecord_affixSQL5);

            imgpos5 = getRecordPath() + imgpos5 + ".jpg";
            String medicalrecord_affixSQL6 = "INSERT INTO medicalrecord_affix(id,uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrreason,ocrstatusreadtime,status) VALUES('37','47c66a7f-90c7-4cb1-8853-c700eb04e20b','0','72B17340-C179-4A70-807A-9A0BCA8AC9A9','17144','image','"
                    + imgpos5
                    + "','2015-03-21','','','0','0','332×300','2015-04-22 20:11:25','2015-04-22 20:11:25','','影像','11','21','1','0','0','','','1')";
            sqLiteDatabase.execSQL(medicalrecord_affixSQL6);

            imgpos6 = getRecordPath() + imgpos6 + ".jpg";
            String medicalrecord_affixSQL7 = "INSERT INTO medicalrecord_affix(id,uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrreason,ocrstatusreadtime,status) VALUES('38','8a923d1d-6cd9-4914-8964-dfde0c9eca86','0','72B17340-C179-4A70-807A-9A0BCA8AC9A9','17672','image','"
                    + imgpos6
                    + "','2015-03-21','','','0','0','333×300','2015-04-22 20:11:25','2015-04-22 20:11:25','','影像','11','21','1','0','0','','','1')";
            sqLiteDatabase.execSQL(medicalrecord_affixSQL7);

            imgpos7 = getRecordPath() + imgpos7 + ".jpg";
            // Surgery attachment: its timetag and the linked timeline itemdate both use the
            // surgery day, not the admission day shared by the earlier attachments.
            String medicalrecord_affixSQL8 = "INSERT INTO medicalrecord_affix(id,uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrreason,ocrstatusreadtime,status) VALUES('39','efc21e41-92e7-4d56-a39c-f48ddd75e139','0','72B17340-C179-4A70-807A-9A0BCA8AC9A9','340523','image','"
                    + imgpos7
                    + "','2015-03-23','','手术记录手术日期：2015年3月23日术前诊断：腰椎间盘突出症（L4-5、L5S1）术后诊断：腰椎间盘突出症（L4-5、L5S1）手术名称：腰椎后路开窗髓核摘除术手术人员：李四、王五、赵六麻醉方式：全麻麻醉人员：田七手术时间：1小时30分钟。手术经过： 1.全麻成功后，患者取俯卧位，术区以2.5%碘伏常规消毒，铺无菌巾、单；  2.取腰椎后正中切口长约3cm，依次切开皮肤、皮下组织，显露L5/S1节段，C形臂透视位置准确无误，沿患侧棘突切开韧带及肌腱，用骨膜剥离器将患侧肌肉从棘突和椎板上作骨膜下剥离，显露患侧椎板间隙至关节突外缘，经填塞止血后放入椎板牵开器显露手术野；  3.用椎板咬骨钳咬除患侧L5下关节突、椎板下缘及S1上关节突内侧缘部分骨质，以长柄小刮匙或薄而窄的骨膜剥离器分离黄韧带上下缘附着点，用血管钳夹住黄韧带下缘稍向后牵引，于直视下紧靠外侧纵行切开黄韧带，用神经拉钩将黄韧带牵向内，显露硬脊膜及外侧的神经根，以神经牵开器将神经根拉向内侧，即可见到突出的髓核组织，患侧神经根受压移位、充血、水肿、增粗，保护好脊髓及神经根后，双极电凝止血，用尖刀切开突出的纤维环，用髓核钳取出髓核，尽可能将椎间盘内碎片取出，减压充分后进一步减压患侧的L5神经根管，至神经根松弛，活动度良好；术区以大量的生理盐水冲洗，彻底止血；   4.清点手术器械、纱布等准确无误后，放置橡皮引流管一根，分层缝合，术毕。     5.术中出血约20ml，未输血，麻醉效果满意。','0','0','735×907','2015-04-22 20:12:03','2015-04-22 20:12:03','','手术','11','21','1','0','2','','','1')";
            sqLiteDatabase.execSQL(medicalrecord_affixSQL8);

            imgpos8 = getRecordPath() + imgpos8 + ".jpg";
            // Last attachment, linked to the final timeline event; its uid 704d8cf8 is the
            // attachuid of the first event_attach_r row, because the link rows are not inserted in
            // timeline order.
            String medicalrecord_affixSQL9 = "INSERT INTO medicalrecord_affix(id,uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrreason,ocrstatusreadtime,status) VALUES('40','704d8cf8-35a3-4796-9ac1-54cd3276a537','0','72B17340-C179-4A70-807A-9A0BCA8AC9A9','267769','image','"
                    + imgpos8
                    + "','2015-03-26','','出院记录共住天数：5天入院日期：2015年3月21日出院日期：2015年3月26日主诉： 腰背疼2年，加重2周。入院时情况：2年前，患者无明显诱因出现腰背疼，疼痛胀痛为主，伴活动受限，无头晕、头痛、腹胀、腹痛等不适，间断在外行牵引等治疗，效果不理想。最近2周患者症状加重， 于今日来我院就诊，2015年3月21日门诊CT示：L4-5、L5S1椎间盘分别向后膨出约5.2mm、4.6mm ，硬膜囊均有不同程度受压，两侧侧隐窝变窄L2-S1椎体及附件骨质未见增生，骨性椎管未见狭窄。椎旁软组织未见异常。门诊以“ 腰椎间盘突出症 （L4-5、L5S1）”收住我科治疗。入院症见：跛行入病房，神清、精神可，腰背部疼痛，右下肢无力。入院诊断：腰椎间盘突出症（L4-5、L5S1）诊疗经过：入院后，积极完善术前检查，未见明显手术禁忌，于2015年3月23日在全麻下行腰椎后路开窗髓核摘除术，手术过程顺利，术后恢复良好。出院诊断：腰椎间盘突出症（L4-5、L5S1）出院医嘱：1.避风寒，防感冒，避免劳累2.定期门诊随访3.不适随诊出院带药：无医师签名：2015年3月26日','0','0','735×907','2015-04-22 20:12:37','2015-04-22 20:12:37','','出院','11','21','1','0','2','','','1')";
            sqLiteDatabase.execSQL(medicalrecord_affixSQL9);

            // Single diagnosis row, tied to the record by medicalrecorduid; its userid is empty
            // while the medicalrecord and affix rows use '0'.
            String diagnoseSQL = "INSERT INTO medicalrecord_diagnose(id,uid,userid,medicalrecorduid,diagnose,diagnosename,createtime,updatetime,editstatus,uploadstatus,status) VALUES('2','8d008744-407d-4a7c-8324-6ce882ddeaef','','72B17340-C179-4A70-807A-9A0BCA8AC9A9','腰椎间盘突出症','','2015-04-22 20:08:55','2015-04-22 20:08:55','11','21','1')";
            sqLiteDatabase.execSQL(diagnoseSQL);

        } catch (Exception e) {
            // Logs with an empty message and does not rethrow, so the caller gets no signal
            // whether seeding completed or stopped partway.
            LogUtil.e(TAG, "", e);
        } finally {
            // Runs on both success and failure, closing the database before the helper it was
            // opened from.
            DatabaseUtil.closeDatabaseQuietly(sqLiteDatabase);
            DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
        }

    }

    /**
     * Removes the sample record by passing SAMPLE_RECORD_ID to seven DAO singletons. They cover
     * the five tables createDemoData fills plus user reminds and group relationships. It uses
     * neither the context nor the helper from createDemoData, and leaves any transaction or error
     * handling to each DAO. Return values are ignored, and an exception from one call skips every
     * call after it.
     */
    public void DeleteDemoData() {
        MedicalRecordDao.getInstance().deletedMedicalRecordTest(SAMPLE_RECORD_ID);
        MedicalRecordDiagnosisDao.getInstance().delete(SAMPLE_RECORD_ID);
        MedicalRecord_AffixDao.getInstance().deletedMedicalRecord_AffixTest(SAMPLE_RECORD_ID);
        ChartTimelineDao.getInstance().deletedChartTimelineTest(SAMPLE_RECORD_ID);
        EventAttachRDao.getInstance().deletedEventAttachRTest(SAMPLE_RECORD_ID);
        UserRemindsDao.getInstance().deletedUser_Remind(SAMPLE_RECORD_ID);
        GroupRelationShipDao.getInstance().deleteRelationship(SAMPLE_RECORD_ID);
    }

    /**
     * Prefix for the demo image paths written into filepath, pointing at the sample_images folder
     * of the bundled assets. It ends in a slash, so callers append only the file name and the .jpg
     * extension.
     */
    private String getRecordPath() {
        return "file:///android_asset/sample_images/";
    }
}
