placeholder second quick save
