-- Stand-in catalogue for H2: SQL Server answers SELECT NAME FROM SYSOBJECTS from its own catalogue,
-- so this view lists the database's tables and views under that name.
CREATE OR REPLACE VIEW SYSOBJECTS AS
  SELECT TABLE_NAME AS NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC';
