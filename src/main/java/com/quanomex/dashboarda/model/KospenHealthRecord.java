/*
 * Bean for one health record: scalar answers and measurements plus three nested records, each
 * behind a private field with a getter and setter. The nested records start as fresh empty
 * objects, so their getters return non-null until a setter passes null. Setters assign the
 * reference they receive, so a nested record passed in stays shared with the caller.
 */
package com.quanomex.dashboarda.model;

public class KospenHealthRecord {

    private int id = 0;
    /**
     * Both history strings start empty through new String(). The spelling jistory carries into the
     * getter and setter names, so callers must use it as written.
     */
    private String disease_family_jistory = new String();
    private String disease_self_jistory = new String();
    /**
     * height and measure_waist are doubles, unlike the int codes around them, so fractional values
     * are kept.
     */
    private double height = 0;
    /**
     * intervention_agree, smoking_status and want_quit_smoking are int codes, and the class gives
     * their values no meaning.
     */
    private int intervention_agree = 0;
    private double measure_waist = 0;
    private int smoking_status = 0;
    private int want_quit_smoking = 0;
    /**
     * stress, depression and anxiety are free strings, not numeric codes.
     */
    private String stress = "";
    private String depression = "";
    private String anxiety = "";
    private int myhealth_hypertension_status_id = 0;
    private int myhealth_bmi_status_id = 0;
    private int status = 0;
    private int admin_user_id = 0;
    private String created_at = "";
    private String updated_at = "";

    private KospenGlucoseRecord glu_records = new KospenGlucoseRecord();
    /**
     * These field names differ from their accessors: weight_records is reached through
     * getWt_records and setWt_records, and blood_pressure_records through getBp_records and
     * setBp_records.
     */
    private KospenWeightRecord weight_records = new KospenWeightRecord();
    private KospenBloodPressureRecord blood_pressure_records = new KospenBloodPressureRecord();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getIntervention_agree() {
        return intervention_agree;
    }

    public void setIntervention_agree(int intervention_agree) {
        this.intervention_agree = intervention_agree;
    }

    public double getMeasure_waist() {
        return measure_waist;
    }

    public void setMeasure_waist(double measure_waist) {
        this.measure_waist = measure_waist;
    }

    public int getSmoking_status() {
        return smoking_status;
    }

    public void setSmoking_status(int smoking_status) {
        this.smoking_status = smoking_status;
    }

    public int getWant_quit_smoking() {
        return want_quit_smoking;
    }

    public void setWant_quit_smoking(int want_quit_smoking) {
        this.want_quit_smoking = want_quit_smoking;
    }

    public String getStress() {
        return stress;
    }

    public void setStress(String stress) {
        this.stress = stress;
    }

    public String getDepression() {
        return depression;
    }

    public void setDepression(String depression) {
        this.depression = depression;
    }

    public String getAnxiety() {
        return anxiety;
    }

    public void setAnxiety(String anxiety) {
        this.anxiety = anxiety;
    }

    public int getMyhealth_hypertension_status_id() {
        return myhealth_hypertension_status_id;
    }

    public void setMyhealth_hypertension_status_id(int myhealth_hypertension_status_id) {
        this.myhealth_hypertension_status_id = myhealth_hypertension_status_id;
    }

    public int getMyhealth_bmi_status_id() {
        return myhealth_bmi_status_id;
    }

    public void setMyhealth_bmi_status_id(int myhealth_bmi_status_id) {
        this.myhealth_bmi_status_id = myhealth_bmi_status_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAdmin_user_id() {
        return admin_user_id;
    }

    public void setAdmin_user_id(int admin_user_id) {
        this.admin_user_id = admin_user_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public KospenGlucoseRecord getGlu_records() {
        return glu_records;
    }

    /**
     * Stores the given reference directly, so passing null replaces the default empty record with
     * null.
     */
    public void setGlu_records(KospenGlucoseRecord glu_records) {
        this.glu_records = glu_records;
    }

    public KospenWeightRecord getWt_records() {
        return weight_records;
    }

    /**
     * Same direct store as setGlu_records; the parameter name wt_records matches the accessor, not
     * the field.
     */
    public void setWt_records(KospenWeightRecord wt_records) {
        this.weight_records = wt_records;
    }

    public KospenBloodPressureRecord getBp_records() {
        return blood_pressure_records;
    }

    public void setBp_records(KospenBloodPressureRecord bp_records) {
        this.blood_pressure_records = bp_records;
    }

    public String getDisease_family_jistory() {
        return disease_family_jistory;
    }

    public void setDisease_family_jistory(String disease_family_jistory) {
        this.disease_family_jistory = disease_family_jistory;
    }

    public String getDisease_self_jistory() {
        return disease_self_jistory;
    }

    public void setDisease_self_jistory(String disease_self_jistory) {
        this.disease_self_jistory = disease_self_jistory;
    }
}
