package com.telnevio.echo.interfaces;

/**
 * Implemented by the search screens whose user rows can follow and unfollow users.
 */
public interface ISearchFragment {
    void addFollow(int idUser);

    void removeFollow(int idUser);
}
