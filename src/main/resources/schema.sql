create table if not exists app_fd_produk (
    id varchar(255) primary key,
    c_nama_produk varchar(255),
    c_harga_produk varchar(255),
    c_foto varchar(255)
);
