-- The 5.23 generation of the dcm4chee5 stand-in schema (PostgreSQL and MariaDB): person names in three groups,
-- series.sending_aet instead of src_aet.
ALTER TABLE person_name ADD alphabetic_name varchar(255);
ALTER TABLE person_name ADD ideographic_name varchar(255);
ALTER TABLE person_name ADD phonetic_name varchar(255);
ALTER TABLE person_name DROP COLUMN family_name;
ALTER TABLE person_name DROP COLUMN given_name;
ALTER TABLE person_name DROP COLUMN middle_name;
ALTER TABLE person_name DROP COLUMN name_prefix;
ALTER TABLE person_name DROP COLUMN name_suffix;
ALTER TABLE person_name DROP COLUMN i_family_name;
ALTER TABLE person_name DROP COLUMN i_given_name;
ALTER TABLE person_name DROP COLUMN i_middle_name;
ALTER TABLE person_name DROP COLUMN i_name_prefix;
ALTER TABLE person_name DROP COLUMN i_name_suffix;
ALTER TABLE person_name DROP COLUMN p_family_name;
ALTER TABLE person_name DROP COLUMN p_given_name;
ALTER TABLE person_name DROP COLUMN p_middle_name;
ALTER TABLE person_name DROP COLUMN p_name_prefix;
ALTER TABLE person_name DROP COLUMN p_name_suffix;
ALTER TABLE series ADD sending_aet varchar(255);
UPDATE series SET sending_aet = src_aet;
ALTER TABLE series DROP COLUMN src_aet;
