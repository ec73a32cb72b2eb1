package com.pridevio.velocity.MobileLogin;

/**
 * One child linked to the parent's mobile number, as listed on ChooseStudentActivity. status and
 * schoolTel are set but not read yet; schoolId, email, userType, schoolName, classId and classType
 * are read by ChildSelectAdapter but nothing sets them yet.
 */
public class ChildStudentItem {

    String studentName, className, studentId, imageUrl, status, schoolTel,
            schoolId, email, userType, schoolName, classId, classType;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSchoolTel(String schoolTel) {
        this.schoolTel = schoolTel;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getEmail() {
        return email;
    }

    public String getUserType() {
        return userType;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassType() {
        return classType;
    }
}
