-- The 5.31 generation of the dcm4chee5 stand-in schema (PostgreSQL and MariaDB): patient_id points to its patient.
ALTER TABLE patient_id ADD patient_fk bigint;
UPDATE patient_id SET patient_fk = (SELECT patient.pk FROM patient WHERE patient.patient_id_fk = patient_id.pk);
ALTER TABLE patient DROP COLUMN patient_id_fk;
