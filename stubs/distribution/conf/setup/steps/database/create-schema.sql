create table if not exists systemConfiguration (
  name varchar(255) not null primary key,
  sValue varchar(4000),
  bValue blob
);
