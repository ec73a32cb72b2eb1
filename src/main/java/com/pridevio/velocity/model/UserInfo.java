package com.pridevio.velocity.model;

/**
 * A student entry. Callers reuse the fields: GridActivity keeps the photo url in school and the
 * name in birthDate; StudentsActivity keeps the ward name in birthDate, the class opted for in
 * gender, the enquiry id in section, the school id in firstName and the mobile in grade.
 */
public class UserInfo {

    private String school;
    private String birthDate;
    private String studentId;
    private String firstName;
    private String lastName;
    private String gender;
    private String section;
    private String grade;

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
